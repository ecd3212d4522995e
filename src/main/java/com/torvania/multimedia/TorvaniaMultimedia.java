/*
 * Bootstraps the mod when NeoForge constructs it, receiving the mod event bus and container from
 * the loader. It registers the client and server config specs, then passes the mod bus to each
 * registry so its entries are attached. Networking payload and capability setup are subscribed on
 * the mod bus, while command and playlist setup go on the global game bus. Client-only wiring runs
 * only when the physical side is the client.
 */
package com.torvania.multimedia;

import com.mojang.logging.LogUtils;
import com.torvania.multimedia.client.TorvaniaMultimediaClient;
import com.torvania.multimedia.command.TorvaniaMultimediaCommands;
import com.torvania.multimedia.config.ModConfigs;
import com.torvania.multimedia.playlist.ServerPlaylistManager;
import com.torvania.multimedia.registry.ModBlockEntities;
import com.torvania.multimedia.registry.ModBlocks;
import com.torvania.multimedia.registry.ModCapabilities;
import com.torvania.multimedia.registry.ModCreativeTabs;
import com.torvania.multimedia.registry.ModItems;
import com.torvania.multimedia.registry.ModMenus;
import com.torvania.multimedia.registry.ModNetworking;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(TorvaniaMultimedia.MOD_ID)
public final class TorvaniaMultimedia {
    public static final String MOD_ID = "torvania_multimedia";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TorvaniaMultimedia(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.CLIENT, ModConfigs.CLIENT_SPEC);
        modContainer.registerConfig(ModConfig.Type.SERVER, ModConfigs.SERVER_SPEC);

        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModCreativeTabs.register(modEventBus);

        // The listener's event type is inferred from each method reference's parameter, so these
        // lifecycle hooks fire on the mod bus rather than the game bus.
        modEventBus.addListener(ModNetworking::registerPayloads);
        modEventBus.addListener(ModCapabilities::register);

        NeoForge.EVENT_BUS.addListener(TorvaniaMultimediaCommands::register);
        NeoForge.EVENT_BUS.addListener(ServerPlaylistManager::register);

        // Guarding on the physical side keeps renderer and screen classes from loading on a
        // dedicated server, where client classes are absent.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            TorvaniaMultimediaClient.init(modEventBus);
        }
    }
}
