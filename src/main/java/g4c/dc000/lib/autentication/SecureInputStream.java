/*
 * Declares an empty class with no fields or methods.
 */
package g4c.dc000.lib.autentication;

public class SecureInputStream {

}
