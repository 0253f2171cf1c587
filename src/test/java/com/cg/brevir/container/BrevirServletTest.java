/*
 * Drives BrevirServlet through init, one POST and destroy, with JNDI, servlet config, request and
 * response supplied as dynamic proxies. The JNDI factory is selected through a system property set
 * in the constructor and cleared after each test. Its lookups read the static servercore field,
 * which each test sets before init. One test reaches the refresh subscription by reflection to
 * check that destroy unsubscribes it; the other checks that init fails when servercore is unbound.
 */
package com.cg.brevir.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cg.cz.servercore.IServerCore1;

import com.cg.brevir.TestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import rx.Subscription;

/** The servlet starts, answers a POST and stops, as a container drives it. */
class BrevirServletTest {
    /** What the test's JNDI has under java:comp/env/global/servercore; null when nothing is bound */
    static volatile IServerCore1 servercore;

    /** JNDI as the host provides it: java:comp/env, then global/servercore */
    public static class TestContextFactory implements InitialContextFactory {
        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) {
            // Every method other than lookup returns null.
            return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Context.class}, (proxy, method, args) -> {
                if (!method.getName().equals("lookup")) return null;
                // Returning the same proxy means the chained lookup of global/servercore on the
                // env context reaches this same handler.
                if ("java:comp/env".equals(args[0])) return proxy;
                // A null servercore or any other name raises NameNotFoundException, as a host does
                // for an unbound name.
                if ("global/servercore".equals(args[0]) && servercore != null) return servercore;
                throw new NameNotFoundException(String.valueOf(args[0]));
            });
        }
    }

    /**
     * JUnit 5 creates a new instance for each test method by default, so each test gets its own
     * server and servlet.
     */
    final TestSupport support = new TestSupport();
    final BrevirServlet servlet = new BrevirServlet();

    BrevirServletTest() throws Exception {
        // InitialContext reads this property when it is created, so it must be set before
        // servlet.init.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestContextFactory.class.getName());
    }

    @AfterEach
    void close() {
        // Clearing the property keeps this JNDI factory out of later test classes.
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        support.close();
    }

    @Test
    void startsAnswersPingAndStopsTheRefresh() throws Exception {
        // Any non-null instance makes the global/servercore lookup succeed.
        servercore = new IServerCore1() {
        };
        servlet.init(support.servletConfig());
        // The chain is servlet.loader, then cacheExtractor, then subscription. Renaming any of
        // these fields breaks the test at run time, not at compile time.
        Subscription refresh = (Subscription) field(field(field(servlet, "loader"), "cacheExtractor"), "subscription");
        assertFalse(refresh.isUnsubscribed());

        Map<String, String> headers = Map.of("SOAPAction", TestSupport.PING, "X-CGM-USERID", "7");
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getHeaderNames" -> Collections.enumeration(headers.keySet());
                    case "getHeader" -> headers.get(args[0]);
                    // Each call returns a new stream over the same Ping envelope.
                    case "getInputStream" -> input("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><Ping xmlns=\"http://cz.cgm.com/\"/></s:Body></s:Envelope>");
                    default -> null;
                });
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] contentType = new String[1];
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpServletResponse.class},
                (proxy, method, args) -> switch (method.getName()) {
                    // The assignment is the lambda's value. setContentType is void, so the proxy
                    // discards it.
                    case "setContentType" -> contentType[0] = (String) args[0];
                    case "getOutputStream" -> output(body);
                    default -> null;
                });
        servlet.doPost(request, response);
        assertEquals("text/xml; charset=utf-8", contentType[0]);
        // PingResult is written unprefixed under a default namespace, so this plain substring
        // matches.
        assertTrue(body.toString(StandardCharsets.UTF_8).contains("<PingResult>true</PingResult>"));

        servlet.destroy();
        assertTrue(refresh.isUnsubscribed());
    }

    @Test
    void initFailsWithoutServercore() throws Exception {
        servercore = null;
        // destroy still runs after the failed init.
        assertThrows(ServletException.class, () -> servlet.init(support.servletConfig()));
        servlet.destroy();
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static ServletInputStream input(String text) {
        ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        return new ServletInputStream() {
            public int read() {
                // ByteArrayInputStream returns -1 at the end, which is how readers of this stream
                // detect the end.
                return in.read();
            }

            public boolean isFinished() {
                // isFinished stays false, so readers must rely on read returning -1.
                return false;
            }

            public boolean isReady() {
                return true;
            }

            public void setReadListener(ReadListener listener) {
            }
        };
    }

    static ServletOutputStream output(ByteArrayOutputStream out) {
        return new ServletOutputStream() {
            public void write(int b) {
                // Every byte goes into the buffer. flush and close are inherited from OutputStream
                // and do nothing.
                out.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
    }
}
