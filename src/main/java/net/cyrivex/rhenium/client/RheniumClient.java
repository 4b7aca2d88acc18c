/*
 * Client entry point for Fabric whose initializer does nothing.
 */
package net.cyrivex.rhenium.client;

import net.fabricmc.api.ClientModInitializer;

public class RheniumClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
