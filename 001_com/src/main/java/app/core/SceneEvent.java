package app.core;

/**
 * A UI event of a scene; action tells which control sent it (1 the button, 2 close).
 */
public class SceneEvent {

    public int action;
    
}
