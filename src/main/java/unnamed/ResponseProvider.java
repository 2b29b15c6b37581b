/*
 * Contract for any source that can supply a ResponseData on request.
 */
package unnamed;

public interface ResponseProvider {
    ResponseData getResponse();
}
