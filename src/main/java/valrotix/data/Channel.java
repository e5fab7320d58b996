/*
 * Subtype of Processor that adds no members; implementations process buffers and report a count.
 */
package valrotix.data;

public interface Channel extends Processor {

}
