package com.baidu;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the script expressions of cards. An expression is a call of a native module method,
 * Module.method(arg, ...), with string, number and boolean literals or names of the script context
 * as arguments; the method gets them through a Callback2. Any other expression is a value: true,
 * false, a literal, or a name of the context. Listeners are told before and after each run.
 */
public class ScriptEngine {

    private static final Pattern CALL = Pattern.compile("^\\s*(\\w+)\\.(\\w+)\\s*\\((.*)\\)\\s*;?\\s*$");

    private final Map<String, NativeModule> modules = new HashMap<String, NativeModule>();
    private final List<ScriptListener> listeners;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ScriptEngine(List<NativeModule> modules, List<ScriptListener> listeners) {
        if (modules != null) {
            for (NativeModule module : modules) {
                this.modules.put(module.getName(), module);
            }
        }
        this.listeners = listeners;
    }

    /**
     * With async the expression runs on the engine's thread, else before this returns.
     */
    public Future<Object> execute(final ScriptContext context, final ScriptExpression expression,
                                  boolean async) {
        Callable<Object> run = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (ScriptListener listener : listeners) {
                    listener.onStart(context, expression);
                }
                Object result = evaluate(context, expression.getScript());
                for (ScriptListener listener : listeners) {
                    listener.onEnd(context, expression);
                }
                return result;
            }
        };
        if (async) {
            return executor.submit(run);
        }
        FutureTask<Object> task = new FutureTask<Object>(run);
        task.run();
        return task;
    }

    public void release() {
        executor.shutdown();
    }

    private Object evaluate(ScriptContext context, String script) throws Exception {
        if (script == null) {
            return null;
        }
        Matcher call = CALL.matcher(script);
        if (!call.matches()) {
            return valueOf(context, script.trim());
        }
        NativeModule module = modules.get(call.group(1));
        if (module == null) {
            throw new IllegalArgumentException("no native module " + call.group(1));
        }
        List<Object> args = new ArrayList<Object>();
        for (String arg : splitArguments(call.group(3))) {
            args.add(valueOf(context, arg));
        }
        Method method = module.getClass().getMethod(call.group(2), Callback2.class);
        return method.invoke(module, new Callback2<Arguments>(Arguments.of(args.toArray())));
    }

    private static List<String> splitArguments(String text) {
        List<String> args = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == ',') {
                args.add(current.toString().trim());
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        if (current.toString().trim().length() > 0 || !args.isEmpty()) {
            args.add(current.toString().trim());
        }
        return args;
    }

    private static Object valueOf(ScriptContext context, String text) {
        if (text.length() >= 2 && (text.charAt(0) == '\'' || text.charAt(0) == '"')
                && text.charAt(text.length() - 1) == text.charAt(0)) {
            return text.substring(1, text.length() - 1);
        }
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        if ("null".equals(text) || text.isEmpty()) {
            return null;
        }
        try {
            return text.indexOf('.') >= 0 ? (Object) Double.valueOf(text) : (Object) Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return context == null ? text : context.getValue(text);
        }
    }
}
