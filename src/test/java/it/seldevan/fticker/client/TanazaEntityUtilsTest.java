/*
 * Checks that TanazaEntityUtils reads a body of unknown length up to a separator, or whole when
 * there is none, and that a response with no entity gives a page with its status code and empty
 * content.
 */
package it.seldevan.fticker.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

public class TanazaEntityUtilsTest {

	/**
	 * No length is set, so the entity reports -1, an unknown length.
	 */
	private static BasicHttpEntity ofUnknownLength(byte[] content) {
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(new ByteArrayInputStream(content));
		return entity;
	}

	@Test
	public void toBinaryGivesABodyOfUnknownLengthUpToTheSeparator() throws Exception {
		// More than one read's worth, so the buffer grows past the data.
		byte[] body = new byte[1100];
		Arrays.fill(body, (byte) 'x');
		// The body followed by the separator bytes; only the body must come back.
		byte[] sent = Arrays.copyOf(body, body.length + TanazaEntityUtils.separatorBytes.length);
		System.arraycopy(TanazaEntityUtils.separatorBytes, 0, sent, body.length, TanazaEntityUtils.separatorBytes.length);

		assertArrayEquals(body, TanazaEntityUtils.toBinary(ofUnknownLength(sent)));
		// Without the separator, the whole body is returned.
		assertArrayEquals(body, TanazaEntityUtils.toBinary(ofUnknownLength(body)));
	}

	@Test
	public void aReplyWithoutABodyGivesAPageWithEmptyContent() {
		HttpPage page = TanazaEntityUtils.getHttpPage(new BasicHttpResponse(HttpVersion.HTTP_1_1, 204, "No Content"));

		assertEquals(204, page.getResponseCode());
		assertEquals("", page.getContent());
	}
}
