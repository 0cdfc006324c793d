package unnamed;

/**
 * Why a call through the IM service api failed.
 */
public class ApiError extends Exception {
	public ApiError(String message) {
		super(message);
	}
}
