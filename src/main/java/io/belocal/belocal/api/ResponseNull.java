/*
 * Empty reply type for calls whose body is ignored, such as logout.
 */
package io.belocal.belocal.api;

public class ResponseNull {

}
