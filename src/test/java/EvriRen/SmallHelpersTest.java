package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

class SmallHelpersTest {

	@Test
	void objectUtilsIteratesAHashtableSnapshotAndFallsBackToTheDefaultCharset() throws Exception {
		Hashtable<String, String> map = new Hashtable<String, String>();
		map.put("a", "1");
		map.put("b", "2");
		ObjectIterator it = ObjectUtils.mapKeyIterator(map);
		int seen = 0;
		while (it.hasNext()) {
			ObjectUtils.mapPut(map, "new" + it.next(), "x");
			seen++;
		}
		assertEquals(2, seen);
		assertEquals(4, ObjectUtils.mapSize(map));
		assertEquals("line", ObjectUtils.openReader(new ByteArrayInputStream("line\n".getBytes(StandardCharsets.US_ASCII)), "no-such-charset").readLine());
	}

	@Test
	void regexHelperAppliesOptionsToMatcherAndMatches() {
		RegexHelper re = new RegexHelper("a.c", 4 | 1);
		assertTrue(re.matcher("xA\nCx").isMatch());
		assertTrue(re.matches("A\nC"));
		assertFalse(re.matches("xA\nC"));
		assertEquals("x-y-z", RegexHelper.replace("x1y22z", "\\d+", "-"));
		assertEquals("abc", RegexHelper.replace("abc", "\\d", "-"));
	}

	@Test
	void pathUtilsJoinsWithTheSystemSeparator() {
		assertEquals("a" + File.separator + "b" + File.separator + "c", PathUtils.joinPath("a\\b", "c"));
		assertEquals("/abs", PathUtils.joinPath("a", "/abs"));
	}

	@Test
	void resourceHandleDisposesOnceEvenWhenTheHookThrows() {
		final List<Boolean> calls = new ArrayList<Boolean>();
		ResourceHandle handle = new ResourceHandle("r") {
			@Override
			public void onDispose(boolean disposing) {
				calls.add(disposing);
				if (calls.size() == 1)
					throw new IllegalStateException("fails");
			}
		};
		assertThrows(IllegalStateException.class, handle::release);
		handle.release();
		assertEquals("[true, false]", calls.toString());
	}

	@Test
	void serviceRegistryReturnsTheFirstRegisteredFactory() throws Exception {
		ResultFactory first = new ResultFactory() {
			public Result create(Hashtable<String, String> metadata) {
				return new Result();
			}
		};
		ServiceRegistry.register(first);
		ServiceRegistry.register(null);
		assertSame(first, ServiceRegistry.peekFirst());
		assertNotNull(ServiceRegistry.peekFirst().create(new Hashtable<String, String>()));
	}

	@Test
	void featureGateAnswersByNumberAndServer() {
		assertTrue(FeatureGate.isFeatureEnabled(1));
		assertFalse(FeatureGate.isFeatureEnabled(9));
		assertFalse(FeatureGate.isFeatureEnabled(11));
		assertFalse(FeatureGate.isFeatureEnabled(6));
		ServerContext context = new ServerContext();
		context.getProperties().setProperty("SERVER_SOFTWARE", "Jetty/9");
		ServerContextHolder.setContext(context);
		try {
			assertTrue(FeatureGate.isFeatureEnabled(1));
			assertFalse(FeatureGate.isFeatureEnabled(9));
		} finally {
			ServerContextHolder.setContext(null);
		}
	}

	@Test
	void authStringBuilderBuildsXoauth2PlainAndBase64() {
		AuthStringBuilder builder = new AuthStringBuilder();
		String plain = "user=u@example.com\u0001auth=Bearer tok\u0001\u0001";
		assertEquals(plain, builder.buildAuthString("u@example.com", "ignored", "tok"));
		assertEquals(plain, builder.buildAuthString("u@example.com", null, "Bearer tok"));
		builder.encoding = 0;
		assertEquals(plain, new String(Base64.getDecoder().decode(builder.buildAuthString("u@example.com", null, "tok")), StandardCharsets.UTF_8));
	}
}
