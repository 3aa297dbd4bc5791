package app.config.sync;

/**
 * Result of loading the font library. The library is an SQLite file that FontConfigSource keeps
 * in the app's database directory, and the font code opens that file itself; a FontLibrary only
 * marks that a usable copy was found or downloaded.
 */
public class FontLibrary {
}
