package com.dalrario.commons.config;

import com.dalrario.commons.exception.GenericException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the platform settings from the classpath resource config.properties. A Java system
 * property of the same name overrides the file.
 */
public final class ConfigReader implements IConfiguration {

	private static final String CONFIG_FILE = "config.properties";

	private static final ConfigReader INSTANCE = new ConfigReader();

	private final Properties properties = new Properties();

	private ConfigReader() {
		InputStream in = ConfigReader.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
		if (in != null) {
			try {
				properties.load(in);
				in.close();
			} catch (IOException e) {
				throw new GenericException("Unable to read " + CONFIG_FILE, e);
			}
		}
	}

	/**
	 * @return the shared settings
	 */
	public static IConfiguration getConfigurations() {
		return INSTANCE;
	}

	@Override
	public String getConfiguration(String key) {
		return System.getProperty(key, properties.getProperty(key));
	}

	@Override
	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(getConfiguration(key));
	}
}
