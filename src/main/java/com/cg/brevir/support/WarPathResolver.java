/*
 * Holds a war path string, set by the constructor or setter, and returns it unchanged.
 */
package com.cg.brevir.support;

import com.cg.brevir.IWarPathResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarPathResolver implements IWarPathResolver {
    private static final Logger log = LoggerFactory.getLogger(WarPathResolver.class);

    private String warPath;

    /**
     * Leaves the path null until setWarPath is called, so ResolveWarPath returns null before then.
     */
    public WarPathResolver() {
    }

    public WarPathResolver(String warPath) {
        setWarPath(warPath);
    }

    public void setWarPath(String warPath) {
        log.info(String.format("+setWarPath:%s", warPath));
        this.warPath = warPath;
        log.debug(String.format("-setWarPath:%s", warPath));
    }

    @Override
    public String ResolveWarPath() {
        return warPath;
    }
}
