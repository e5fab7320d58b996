/*
 * Empty abstract type joining Protocol's frame input and output with the Link marker.
 */
package b.c.a.a.j.session;

public abstract class BaseSession
	extends Protocol
	implements Link
{
}
