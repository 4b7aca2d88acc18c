// Stand-in for Minecraft's game: a template manager driven by console lines.
package net.minecraft.client.main;

import java.nio.file.Path;
import java.util.Scanner;

import net.cyrivex.rhenium.access.StructureTemplateManagerAccess;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3485;

public class Main {
    /**
     * Takes the game folder as args[0] and runs a console loop, whereas Minecraft's Main parses
     * named options and starts the client.
     */
    public static void main(String[] args) {
        class_3300 resources = new class_3300(Path.of(args[0]));
        class_3485 manager = new class_3485(resources);
        Scanner in = new Scanner(System.in);

        while (in.hasNextLine()) {
            String line = in.nextLine().trim();
            String[] words = line.split("[ :]");

            if (line.equals("reload")) {
                manager.method_29300(resources);
            } else if (words.length == 3 && words[0].equals("get")) {
                manager.method_15094(new class_2960(words[1], words[2]));
            } else if (words.length == 3 && words[0].equals("remove")) {
                manager.method_15087(new class_2960(words[1], words[2]));
            } else {
                System.out.println("usage: get ns:path | remove ns:path | reload");
                continue;
            }
            System.out.println(line + " -> " + ((StructureTemplateManagerAccess) manager).rhenium$getCachedTemplateCount());
        }
    }
}
