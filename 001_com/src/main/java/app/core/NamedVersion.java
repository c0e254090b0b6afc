/*
 * Immutable pairing of an integer id with a name, both set once in the constructor.
 */
package app.core;

public class NamedVersion
{
    private final String name;
    private final int id;

    public NamedVersion(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public int getId()
    {
        return id;
    }


}
