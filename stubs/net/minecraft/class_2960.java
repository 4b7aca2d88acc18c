// Stand-in for Minecraft's Identifier: an id namespace:path.
package net.minecraft;

public record class_2960(String namespace, String path) {
}
