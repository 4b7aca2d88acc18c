/*
 * Lets other code ask a mixed-in object for its count of present cached templates.
 */
package net.cyrivex.rhenium.access;

public interface StructureTemplateManagerAccess {
    int rhenium$getCachedTemplateCount();
}
