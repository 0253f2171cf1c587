package cg.cz.servercore;

/**
 * Stand-in for the host product's servercore API, which no registry serves. The servlet only
 * fetches the object bound in JNDI and calls none of its members.
 */
public interface IServerCore1 {
}
