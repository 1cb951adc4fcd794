package app.filter;

import app.html.nodes.HtmlElement;

import java.util.regex.Pattern;

public final class PatternFilter extends ElementFilter {
    private Pattern pattern;

	public PatternFilter(Pattern pattern) {
        this.pattern = pattern;
    }
		
    @Override
    public final boolean matches(HtmlElement root, HtmlElement element) {
    	return pattern.matcher(element.text()).find();
	}
    
    @Override
    public final String toString() {
    	    return String.format(":matches(%s", pattern);
    }
}
