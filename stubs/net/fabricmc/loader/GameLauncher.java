// Stand-in for Fabric Loader's launcher: applies the mods' mixins, calls their entrypoints, runs the game.
package net.fabricmc.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;

public class GameLauncher extends ClassLoader {
    private GameLauncher() {
        super(GameLauncher.class.getClassLoader());
    }

    public static void main(String[] args) throws Exception {
        FabricLoader.gameDir = Path.of(args.length == 2 && args[0].equals("--gameDir") ? args[1] : "");
        MixinBootstrap.init();
        GameLauncher loader = new GameLauncher();

        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(loader.getParent().getResources("fabric.mod.json"))) {
            try (InputStreamReader reader = new InputStreamReader(url.openStream())) {
                JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                mods.add(mod);
                // Each mixins entry is read as a plain string, and the list itself must be present
                // here; Fabric Loader also accepts an absent list and object entries carrying a
                // config and an environment.
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.getAsString());
                }
            }
        }

        for (String kind : List.of("main", "client")) {
            for (JsonObject mod : mods) {
                // Every mod must list both main and client entrypoints here, as plain class names;
                // Fabric Loader treats a missing kind as empty and also accepts adapter objects
                // and member references.
                for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                    Object instance = loader.loadClass(entry.getAsString()).getConstructor().newInstance();
                    if (kind.equals("main")) {
                        ((ModInitializer) instance).onInitialize();
                    } else {
                        ((ClientModInitializer) instance).onInitializeClient();
                    }
                }
            }
        }
        loader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class)
                .invoke(null, (Object) new String[] {FabricLoader.gameDir.toString()});
    }

    // The game and the mods pass through Mixin; the loader and libraries come from the parent.
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.startsWith("net.") || name.startsWith("net.fabricmc.")) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) {
                    throw new ClassNotFoundException(name);
                }
                byte[] bytes = HostMixinService.transformer.transformClassBytes(name, name, in.readAllBytes());
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException exception) {
                throw new ClassNotFoundException(name, exception);
            }
        }
    }
}
