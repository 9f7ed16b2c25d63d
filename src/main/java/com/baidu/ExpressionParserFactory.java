package com.baidu;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsers of event attribute values: the statements of a value, separated by ';', become script
 * expressions with their {{...}} placeholders resolved; each gets its position as id.
 */
public final class ExpressionParserFactory {
    private static final ExpressionParserFactory INSTANCE = new ExpressionParserFactory();

    private ExpressionParserFactory() {
    }

    public static ExpressionParserFactory getInstance() {
        return INSTANCE;
    }

    public ExpressionParser createParser(ValueResolver resolver) {
        return new ExpressionParser(resolver);
    }

    public static final class ExpressionParser {
        private final ValueResolver resolver;

        ExpressionParser(ValueResolver resolver) {
            this.resolver = resolver;
        }

        public List<ScriptExpression> parse(String value) {
            List<ScriptExpression> expressions = new ArrayList<ScriptExpression>();
            if (value == null) {
                return expressions;
            }
            for (String statement : value.split(";")) {
                String script = resolver.resolve(statement.trim());
                if (script != null && !script.isEmpty()) {
                    expressions.add(new ScriptExpression(String.valueOf(expressions.size()), script));
                }
            }
            return expressions;
        }
    }
}
