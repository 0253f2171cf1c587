package cg.cz.servercore;

/**
 * Stand-in for the host product's servercore object, which the host binds in JNDI under
 * java:comp/env/global/servercore (see stubs/servercore/jetty-env.xml). It has no members because
 * the servlet calls none.
 */
public class ServerCore implements IServerCore1 {
}
