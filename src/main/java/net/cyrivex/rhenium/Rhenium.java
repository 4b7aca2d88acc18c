/*
 * Fabric entry point that loads Config at mod initialization and holds the shared mod id and
 * logger.
 */
package net.cyrivex.rhenium;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Rhenium implements ModInitializer {
    public static final String MODID = "rhenium";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    @Override
    public void onInitialize() {
        Config.load();
    }
}
