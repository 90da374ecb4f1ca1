package norterex;

import java.util.List;
import java.util.Set;

/**
 * The outcome of a push: the refs it updated and rejected, and git's other messages.
 */
public interface PushResult {

	Set getUpdatedRefs();

	Set getRejectedRefs();

	List getMessages();

}
