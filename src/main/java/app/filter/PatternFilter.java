/*
 * A jsoup evaluator that matches elements whose combined text contains a match of the given
 * regular expression anywhere, not necessarily the whole text.
 */
package app.filter;

import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.jsoup.select.Evaluator;

public final class PatternFilter extends Evaluator {
    private Pattern pattern;

	public PatternFilter(Pattern pattern) {
        this.pattern = pattern;
    }
		
    @Override
    public final boolean matches(Element root, Element element) {
    	return pattern.matcher(element.text()).find();
	}
    
    @Override
    public final String toString() {
    	    return String.format(":matches(%s)", pattern);
    }
}
