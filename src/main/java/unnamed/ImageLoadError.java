package unnamed;

/**
 * Passed to failure callbacks; the loaders give no details, so it carries none.
 */
public class ImageLoadError {
}
