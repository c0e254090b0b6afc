package app.core;

/**
 * A feature lock: its id (stored as "lockname" in the lock database), whether it is enabled, whether
 * it is still locked, and the id of the lock an A/B test ties it to.
 */
public class LockItem
{
  private final String name;
  private boolean enabled = true;
  private boolean locked = true;
  private String abId;
  
  public LockItem(String name, String abId)
  {
    this.name = name;
    this.abId = abId;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getId()
  {
    return this.name;
  }
  
  public String getLockId()
  {
    return this.name;
  }
  
  public String getAbId()
  {
    return this.abId;
  }
  
  public boolean isEnabled()
  {
    return this.enabled;
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  public boolean isLocked()
  {
    return this.locked;
  }
  
  /** An enabled lock that is still locked can be unlocked. */
  public boolean isUnlockable()
  {
    return this.enabled && this.locked;
  }
  
  public void setLocked(boolean locked)
  {
    setLocked(locked, true);
  }
  
  /** With save, the new state is written to the lock database. */
  public void setLocked(boolean locked, boolean save)
  {
    this.locked = locked;
    if (save) {
      LockDatabase lockDb = LockDatabase.getInstance();
      lockDb.openDatabase();
      lockDb.updateLock(this);
      lockDb.close();
    }
  }
}
