package app.core;

/**
 * Holds one mutable counter, count, which starts at 0.
 */
public class SceneEvent {

    public int count;
    
}
