package norterex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where a git process takes its input from and writes its output to.
 */
interface ProcessStreamProvider {

	OutputStream getOutputStream();

	OutputStream getErrorStream();

	InputStream getInputStream();

}
