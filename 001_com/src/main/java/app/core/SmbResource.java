/*
 * Base for a resource opened on an SMB share. It holds the tree value, the config and the owning
 * share. close passes the tree back to the owner's closeFile, and closeQuietly logs any exception
 * instead of throwing it.
 */
package app.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Closeable;

public class SmbResource<S extends SmbShare> implements Closeable {
    protected final Logger log = LoggerFactory.getLogger(getClass());
    protected com.hierynomus.smbj.common.c config;
    protected S owner;
    protected com.hierynomus.mssmb2.e tree;

    SmbResource(com.hierynomus.mssmb2.e tree, com.hierynomus.smbj.common.c config, S owner)
    {
        new ConcurrencyHolder();
        this.tree = tree;
        this.config = config;
        this.owner = owner;
    }

    @Override
    public void close() {
        owner.closeFile(tree);
    }

    public void closeQuietly() {
        try {
            close();
        } catch (Exception e) {
            // SLF4J treats a Throwable passed as the last argument with no matching placeholder as
            // the exception, so its stack trace is logged after the three values.
            log.warn("{} close failed for {},{},{}", getClass().getSimpleName(), config, owner, tree, e);
        }
    }

    public com.hierynomus.mssmb2.e getTree() {
        return tree;
    }
}
