// Stand-in for NeoForge's PacketDistributor (21.1), written from the mod's calls; not NeoForge's code.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// Each payload is encoded with its codec, decoded on the other side and handed to its handler there;
// work the handler enqueues runs on that side's next tick.
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Only reaches the integrated singleplayer server; NeoForge sends over the client's
     * connection.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        deliver(payload, true, client.serverPlayer, client.getSingleplayerServer()::execute);
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius, CustomPacketPayload payload) {
        for (ServerPlayer player : level.players()) {
            if (player != excluded && player.client != null && player.distanceToSqr(x, y, z) < radius * radius) {
                deliver(payload, false, player.client.player, player.client::execute);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toServer, Player receiver, Consumer<Runnable> queue) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        ((net.minecraft.network.codec.StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        // The handler runs at once on the sender's thread, before the send returns; in the game it
        // runs later on the receiver's network thread.
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                queue.accept(() -> {
                    task.run();
                    done.complete(null);
                });
                return done;
            }
        });
    }
}
