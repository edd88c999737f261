// Stands in for the shrunk stack-trace helper com.google.a.a.a.a.a.a (prints a throwable's stack trace).
package com.google.a.a.a.a.a;

public final class a_2 {
    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
