/*
 * Fans launch intents out across user profiles. groupByPackage builds a target list for each
 * distinct package from a caller function and keeps only the non-empty lists. expandIntents takes
 * a map from package to user-id list and replaces each matching intent with one copy per user id,
 * tagged by withTargetUser. Intents with no resolvable package or no map entry pass through
 * unchanged, in input order.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class IntentExpander {
   public static final IntentExpander INSTANCE = new IntentExpander();

   /**
    * An explicit package wins; otherwise the component's package is used. If both are absent the
    * result is null.
    */
   public final String getTargetPackage(Intent intent) {
      String packageName = intent.getPackage();
      if(packageName == null) {
         ComponentName component = intent.getComponent();
         if(component != null) {
            return component.getPackageName();
         }
         packageName = null;
      }
      return packageName;
   }

   public final Map groupByPackage(List packages, Function1 appTargets) {
      Iterable keys = ListUtils.distinct(packages);
      // The map is sized from the distinct-key count (10 when that count is unknown), never below
      // 16.
      Map targetsByPackage = new LinkedHashMap<>(MathUtils.coerceAtLeast(CollectionUtils.mapCapacity(CollectionSizes.collectionSizeOrDefault(keys, 10)), 16));
      // appTargets runs once per distinct package, and the LinkedHashMap keeps insertion order.
      for(Object key : keys) {
         targetsByPackage.put(key, appTargets.invoke(key));
      }

      // Keep only packages that have at least one target
      AbstractMap nonEmpty = new LinkedHashMap<>();
      for(Map.Entry entry : (Set<Map.Entry>) targetsByPackage.entrySet()) {
         // Each value must be a List, or the cast throws.
         if(!((List) entry.getValue()).isEmpty()) {
            nonEmpty.put(entry.getKey(), entry.getValue());
         }
      }
      return nonEmpty;
   }

   public final Intent withTargetUser(Intent intent, int userId) {
      // The copy constructor leaves the caller's intent untouched. Each copy carries the user
      // handle, the raw id and a flag set to true.
      Intent var3 = new Intent(intent)
         .putExtra("io.github.sampledev.panes.extra.TARGET_USER", LaunchTargets.userHandles.handleFor(userId))
         .putExtra("io.github.sampledev.panes.extra.TARGET_USER_ID", userId)
         .putExtra("io.github.sampledev.panes.extra.BYPASS_MULTI_APP_CHOOSER", true);
      return var3;
   }

   public final List expandIntents(List intents, Map targets) {
      ArrayList expanded = new ArrayList<>();
      for(Intent intent : (List<Intent>) intents) {
         String packageName = INSTANCE.getTargetPackage(intent);
         Iterable userIds;
         Collection launchIntents;
         // A package missing from the map, or mapped to null, falls back to the original intent.
         if(packageName != null && (userIds = (List) targets.get(packageName)) != null) {
            launchIntents = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(userIds, 10));
            // Example: a map with p→[0, 10] turns one intent for p into two copies, for users 0
            // and 10. An empty list drops the intent entirely.
            for(Number userId : (Iterable<Number>) userIds) {
               launchIntents.add(INSTANCE.withTargetUser(intent, userId.intValue()));
            }
         } else {
            launchIntents = CollectionUtils2.listOf(intent);
         }
         ListUtils.addAll(expanded, launchIntents);
      }
      return expanded;
   }
}
