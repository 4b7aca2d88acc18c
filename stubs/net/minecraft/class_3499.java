// Stand-in for Minecraft's StructureTemplate: a loaded template.
package net.minecraft;

public class class_3499 {
}
