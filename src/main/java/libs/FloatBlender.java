/*
 * Defines a callback that takes a float and two objects and returns one object.
 */
package libs;

public interface FloatBlender {
    Object blend(float f, Object obj, Object obj2);
}
