package app.core;

/**
 * 消息总线
 *
 */
public class MessageBus extends AbstractHandlerMessage {

}
