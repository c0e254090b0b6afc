/*
 * Pairs a boolean state, passed to BooleanStateBase, with a WrappedValue exposed by getWrapped.
 */
package app.core;

public class WrappedEntry
  extends BooleanStateBase
{
  WrappedValue wrapped;
  
  protected WrappedEntry(boolean state, WrappedValue wrapped)
  {
    super(state);
    this.wrapped = wrapped;
  }
  
  public WrappedValue getWrapped()
  {
    return this.wrapped;
  }
}
