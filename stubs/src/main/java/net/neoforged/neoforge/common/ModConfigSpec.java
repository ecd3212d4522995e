// Stand-in for NeoForge's ModConfigSpec (21.1), written from the mod's calls; not NeoForge's code.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

// Values answer their default until something sets them; no file is read or written.
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> values() {
        return this.values;
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            this.path.add(name);
            return this;
        }

        public Builder pop() {
            this.path.removeLast();
            return this;
        }

        /**
         * The text is dropped; NeoForge writes it into the config file.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return this.add(new ConfigValue<>(this.key(name), defaultValue));
        }

        /**
         * min and max are dropped, so no value is range-checked; NeoForge corrects loaded values
         * outside the range.
         */
        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return this.add(new IntValue(this.key(name), defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return this.add(new DoubleValue(this.key(name), defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return this.add(new ConfigValue<>(this.key(name), defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(this.values);
        }

        private String key(String name) {
            return this.path.isEmpty() ? name : String.join(".", this.path) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            this.values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * A dotted string such as a.b.name; NeoForge returns the path as a list.
         */
        public String getPath() {
            return this.path;
        }

        @Override
        public T get() {
            // Gives the default until set; NeoForge throws before its config is loaded.
            return this.value;
        }

        public T getDefault() {
            return this.defaultValue;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue) {
            super(path, defaultValue);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue) {
            super(path, defaultValue);
        }
    }
}
