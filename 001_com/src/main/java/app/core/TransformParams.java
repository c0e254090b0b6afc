/*
 * Abstract source of x and y scale factors plus vertex and texture-coordinate arrays.
 */
package app.core;

public abstract class TransformParams {
    public abstract float getScaleX();
    public abstract float getScaleY();
    public abstract float[] getVertices();
    public abstract float[] getTexCoords();
}
