package org.talend.commandline.client.filter;

/**
 * Login of the item author, ignoring case: "author=login".
 */
public class AuthorFilter extends SimpleFilter {

    public AuthorFilter() {
        this(null);
    }

    public AuthorFilter(String value) {
        super("author", '=', "login", value); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
