/*
 * A server reply; carries ResponseBean's fields, such as Success and Content.
 */
package unnamed;

public class ApiResponse extends ResponseBean {
}
