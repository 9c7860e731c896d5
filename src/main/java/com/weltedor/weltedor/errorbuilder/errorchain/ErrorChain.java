/*
 * Builds a three-link handler chain that shares one context and starts it at its head. addLinks
 * creates a fatal-error link, a persist link and a dialog link, stores them in that order and
 * wires each one to the next. It returns this, so construction and dispatch can be chained.
 */
package com.weltedor.weltedor.errorbuilder.errorchain;

import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.base.ChainLink;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.dialog.DialogLink;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal.FatalErrorLink;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.log.PersistLink;

import java.util.ArrayList;
import java.util.List;

public class ErrorChain {

    /**
     * Calling addLinks twice appends a second, separate trio, but dispatch still starts only the
     * first.
     */
    private List<ChainLink> links = new ArrayList<>();
    private ErrorChainContext context;

    public ErrorChain(){}

    public ErrorChain(ErrorChainContext context) {
        this.context = context;
    }

    public ErrorChain addLinks() {
        ChainLink fatalLink = new FatalErrorLink(context);
        links.add(fatalLink);
        ChainLink persistLink = new PersistLink(context);
        links.add(persistLink);
        DialogLink dialogLink = new DialogLink(context);
        links.add(dialogLink);
        fatalLink.setNext(persistLink);
        persistLink.setNext(dialogLink);
        return this;
    }

    /**
     * Calls handle on the first stored link only; with no links this does nothing.
     */
    public void dispatch() {
        if (!links.isEmpty()) {
            links.get(0).handle();
        }
    }
}
