package unnamed;

/**
 * Handle of one call made through the IM service api; its callbacks compare it by identity.
 */
public class ApiRequest<T> {
}
