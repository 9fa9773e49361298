/*
 * Creates and caches one object per component class. discover looks up the meta-data of the
 * InitializationProvider entry, keeps each key whose value equals a string resource and that names
 * an ItemProvider class, and initializes every kept class. Initializing constructs the provider,
 * initializes its listed dependencies first, calls create with the application context and stores
 * the result in instances, where resolve and get find it later. The registry is a lazily created
 * singleton, and resolve holds LOCK while it initializes.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Trace;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.startup.InitializationProvider;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ComponentRegistry {
    /**
     * Guards singleton creation and every resolve call, so on-demand initialization through
     * resolve runs one caller at a time.
     */
    public static final Object LOCK = new Object();
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built registry.
     */
    public static volatile ComponentRegistry instance = null;
    public final Context context;
    public final Set components;
    /**
     * Maps a component class to the object its create returned; a class found here is never
     * constructed again.
     */
    public final Map instances;

    public ComponentRegistry(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext;
        this.components = new HashSet();
        this.instances = new HashMap();
    }

    public static ComponentRegistry getInstance(@NonNull Context context) {
        // Double-checked so that two threads that both saw null don't each build a registry; a
        // Context passed after the first call is ignored.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ComponentRegistry(context);
                }
            }
        }
        return instance;
    }

    @NonNull
    public Object resolve(@NonNull Class clazz) {
        synchronized (LOCK) {
            Object instance = this.instances.get(clazz);
            if (instance != null) {
                return instance;
            } else {
                // A fresh in-progress set for each top-level lookup, so cycle detection only sees
                // this call's path.
                return this.initialize(clazz, new HashSet());
            }
        }
    }

    public void discoverComponents(@Nullable Bundle bundle) {
        String target = this.context.getString(MetadataKey.COMPONENT_KEY);
        if (bundle != null) {
            try {
                Set processing = new HashSet();
                for (String key : bundle.keySet()) {
                    // Keys whose value is missing, not a string or different from the resource
                    // text are skipped, since equals on null is false.
                    if (target.equals(bundle.getString(key, null))) {
                        Class providerClass = Class.forName(key);
                        Class itemProviderType = ItemProvider.class;
                        if (itemProviderType.isAssignableFrom(providerClass)) {
                            this.components.add(providerClass);
                        }
                    }
                }
                // Runs only after every key is scanned, in HashSet order; dependencies still come
                // first because initialize recurses into them.
                for (Object clazz : this.components) {
                    initialize((Class) clazz, processing);
                }
            } catch (ClassNotFoundException e) {
                throw new WrappedException(e);
            }
        }
    }

    @Nullable
    public Object get(@NonNull Class clazz) {
        return resolve(clazz);
    }

    /**
     * Depth-first, with set holding the classes on the current path: if A lists B and B lists A,
     * the inner initialize(A) finds A in set and throws IllegalStateException, which each
     * enclosing level rewraps as WrappedException.
     */
    public final Object initialize(Class clazz, Set set) {
        boolean tracing = Trace.isEnabled();
        Object result;
        try {
            if (tracing) {
                Trace.beginSection(clazz.getSimpleName());
            }
            if (set.contains(clazz)) {
                throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", clazz.getName()));
            }
            if (!this.instances.containsKey(clazz)) {
                set.add(clazz);
                try {
                    // The class needs a no-argument constructor; failure here, in getEntries or in
                    // create surfaces as WrappedException.
                    Constructor defaultConstructor = clazz.getDeclaredConstructor();
                    ItemProvider initInstance = (ItemProvider) defaultConstructor.newInstance();
                    List dependencies = initInstance.getEntries();
                    if (!dependencies.isEmpty()) {
                        for (Object dependency : dependencies) {
                            if (!this.instances.containsKey(dependency)) {
                                this.initialize((Class) dependency, set);
                            }
                        }
                    }
                    result = initInstance.create(this.context);
                    set.remove(clazz);
                    this.instances.put(clazz, result);
                } catch (Throwable t) {
                    throw new WrappedException(t);
                }
            } else {
                result = this.instances.get(clazz);
            }
        } finally {
            Trace.endSection();
        }
        return result;
    }

    public boolean hasComponent(@NonNull Class clazz) {
        return this.components.contains(clazz);
    }

    public void discover() {
        try {
            Trace.beginSection("Startup");
            Context context = this.context;
            ComponentName componentName = new ComponentName(context, InitializationProvider.class.getName());
            PackageManager pm = context.getPackageManager();
            ProviderInfo providerInfo = pm.getProviderInfo(componentName, PackageManager.GET_META_DATA);
            // metaData is null when the entry declares none, and discoverComponents then does
            // nothing.
            Bundle metaData = providerInfo.metaData;
            this.discoverComponents(metaData);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            throw new WrappedException(nameNotFoundException);
        } finally {
            Trace.endSection();
        }
    }
}
