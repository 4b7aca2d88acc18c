/*
 * Bounds the number of entries in field_15513 of class_3485 using least-recently-used order. Each
 * time method_15094 returns a present value, its id moves to the tail of a deque. Ids beyond
 * Config.templateCacheSize are then removed from the head of the deque and from the map.
 * method_29300 clears this order, and method_15087 drops its id from it. The deque is only touched
 * while holding one lock object.
 */
package net.cyrivex.rhenium.mixin;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Optional;

import net.cyrivex.rhenium.Config;
import net.cyrivex.rhenium.access.StructureTemplateManagerAccess;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3485;
import net.minecraft.class_3499;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3485.class)
public abstract class StructureTemplateManagerMixin implements StructureTemplateManagerAccess {
    @Shadow
    private Map<class_2960, Optional<class_3499>> field_15513;

    /**
     * The head is the least recently used id; ids whose lookup returned empty are never added.
     */
    @Unique
    private final ArrayDeque<class_2960> rhenium$templateAccessOrder = new ArrayDeque<>();

    @Unique
    private final Object rhenium$templateCacheLock = new Object();

    @Inject(method = "method_15094", at = @At("RETURN"))
    private void rhenium$limitTemplateCache(class_2960 id, CallbackInfoReturnable<Optional<class_3499>> cir) {
        if (!Config.limitTemplateCache() || cir.getReturnValue().isEmpty()) {
            return;
        }

        synchronized (rhenium$templateCacheLock) {
            // Move the id to the most recently used end, then evict the least recently used ones
            rhenium$templateAccessOrder.remove(id);
            rhenium$templateAccessOrder.addLast(id);

            // With a limit of 128, the 129th distinct id makes this loop evict exactly one id, the
            // one at the head.
            while (rhenium$templateAccessOrder.size() > Config.templateCacheSize()) {
                class_2960 evicted = rhenium$templateAccessOrder.removeFirst();

                // The id just added sits at the tail, so its own entry is never removed from the
                // map even if the loop reaches it.
                if (!evicted.equals(id)) {
                    field_15513.remove(evicted);
                }
            }
        }
    }

    @Inject(method = "method_29300", at = @At("HEAD"))
    private void rhenium$clearTemplateOrder(class_3300 resourceManager, CallbackInfo ci) {
        synchronized (rhenium$templateCacheLock) {
            // Runs at HEAD and drops only the ordering; ids become tracked again as they are next
            // returned.
            rhenium$templateAccessOrder.clear();
        }
    }

    @Inject(method = "method_15087", at = @At("HEAD"))
    private void rhenium$forgetRemovedTemplate(class_2960 id, CallbackInfo ci) {
        synchronized (rhenium$templateCacheLock) {
            rhenium$templateAccessOrder.remove(id);
        }
    }

    @Override
    public int rhenium$getCachedTemplateCount() {
        synchronized (rhenium$templateCacheLock) {
            int count = 0;

            // Entries holding an empty Optional stay in the map but are not counted.
            for (Optional<class_3499> template : field_15513.values()) {
                if (template.isPresent()) {
                    count++;
                }
            }

            return count;
        }
    }
}
