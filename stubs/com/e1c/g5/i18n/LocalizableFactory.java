// Stand-in for the i18n library's factory: a proxy that formats each method's @DefaultString with its arguments
// (java.text.MessageFormat, where an apostrophe is a plain character as the message texts expect).
package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;

public final class LocalizableFactory {

    private LocalizableFactory() {
    }

    public static <T> T create(Class<T> messages) {
        Object proxy = Proxy.newProxyInstance(messages.getClassLoader(), new Class<?>[] {messages},
                (self, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("toString") ? messages.getName()
                                : method.getName().equals("hashCode") ? System.identityHashCode(self) : self == args[0];
                    }
                    DefaultString text = method.getAnnotation(DefaultString.class);
                    if (text == null) {
                        return method.getName();
                    }
                    MessageFormat format = new MessageFormat(text.value().replace("'", "''"));
                    return format.format(args == null ? new Object[0] : args);
                });
        return messages.cast(proxy);
    }
}
