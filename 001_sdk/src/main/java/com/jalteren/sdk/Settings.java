/*
 * Fills the annotated fields of a concrete settings subclass from a properties file in the app's
 * assets. The one-argument loadFromProperties asks the subclass for its default file name and
 * hands over to the two-argument form. That form loads the whole file before touching any field,
 * so a file that can't be read leaves every field as it was. Keys missing from the file also leave
 * their field alone, so subclasses can set defaults in their field initializers.
 */
package com.jalteren.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings read from a properties file in the application's assets. Each field marked with
 * {@link PropertyName} takes the value stored under its key; fields whose key is missing keep their
 * value.
 */
public abstract class Settings {

    private static final Logger logger = LoggerFactory.getLogger(Settings.class);

    /**
     * @return name of the properties file read by {@link #loadFromProperties(Context)}
     */
    public abstract String getDefaultPropertiesFilename();

    /**
     * @return <code>true</code> when every required value is set
     */
    public abstract boolean isValid();

    /**
     * Loads the values from the {@linkplain #getDefaultPropertiesFilename() default properties file}.
     *
     * @param context The application context.
     */
    public void loadFromProperties(Context context) {
        loadFromProperties(context, getDefaultPropertiesFilename());
    }

    /**
     * Loads the values from the given properties file of the application's assets.
     *
     * @param context  The application context.
     * @param fileName Name of the properties file.
     * @throws JalterenConfigException {@link JalterenConfigException#INVALID_CONFIG_FILE} when the file can't be read.
     */
    public void loadFromProperties(Context context, String fileName) {
        Properties properties = new Properties();

        // The stream is closed in the finally even when load fails; if open itself fails there is
        // nothing to close.
        try {
            InputStream stream = context.getAssets().open(fileName);
            try {
                properties.load(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            // The IOException is only logged; callers see just the INVALID_CONFIG_FILE code.
            logger.error("Can't read the properties file {}: {}", fileName, e.getMessage());
            throw new JalterenConfigException(JalterenConfigException.INVALID_CONFIG_FILE);
        }

        // Walks from the runtime subclass up to Settings, excluding it, because getDeclaredFields
        // returns only one class's fields; without the walk, annotated fields of intermediate
        // subclasses would stay unset.
        for (Class<?> type = getClass(); type != Settings.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                PropertyName property = field.getAnnotation(PropertyName.class);

                if (property == null || !properties.containsKey(property.name())) {
                    continue;
                }

                try {
                    field.setAccessible(true);
                    // setAccessible lets private fields be written. The value is trimmed, so
                    // "url=abc  " stores "abc" without the trailing spaces.
                    field.set(this, properties.getProperty(property.name()).trim());
                } catch (IllegalAccessException e) {
                    // A field that can't be set is skipped; the remaining fields are still loaded.
                    logger.error("Can't set the setting {}: {}", property.name(), e.getMessage());
                }
            }
        }
    }
}
