package Smarthouse.Mobile.AndroidCore.Communication;

import java.io.InputStream;

/// <summary>
/// This interface is responsible for creating an object from an incoming stream.
/// </summary>
/// <typeparam name="T">Type of the class to be imported.</typeparam>
/// <typeparam name="S">Type to provide with additional input data to import method.</typeparam>
public interface IImporter<T, S> {	
	/**
	 * @param input
	 * @return URL of the input parameter.
	 */
	String GetUrl(S input);
	/**
	 * Imports data from the stream and creates an object of type T.
	 * @param stream Stream to be imported.
	 * @param input Additional data needed.
	 * @return The created object.
	 */
	T Import(InputStream stream, S input);
}
