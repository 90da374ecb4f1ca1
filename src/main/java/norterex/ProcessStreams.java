/*
 * Hands a child process in-memory buffers for stdout, stderr and stdin; the caller keeps the same
 * buffers and reads them after the run, as FlowCommand.getVersion does with stdout.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class ProcessStreams implements ProcessStreamProvider {

	final ByteArrayOutputStream stdout;
	final ByteArrayOutputStream stderr;
	final ByteArrayInputStream stdin;

	ProcessStreams(ByteArrayOutputStream stdout, ByteArrayOutputStream stderr, ByteArrayInputStream stdin) {
		this.stdout = stdout;
		this.stderr = stderr;
		this.stdin = stdin;
	}

	@Override
	public OutputStream getOutputStream() {
		return this.stdout;
	}

	@Override
	public OutputStream getErrorStream() {
		return this.stderr;
	}

	@Override
	public InputStream getInputStream() {
		return this.stdin;
	}

}
