/*
 * Unlike Android's client, it sends nothing over the network and answers every post with 200 OK
 * and the request's own body.
 */
package android.net.http;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Stand-in for Android's old HTTP client: answers each post as the Graph API, 200 and the form.
 */
public final class AndroidHttpClient extends CloseableHttpClient
{
	public static AndroidHttpClient newInstance (String userAgent) {
		return new AndroidHttpClient();
	}

	protected CloseableHttpResponse doExecute (HttpHost target, HttpRequest request, HttpContext context) {
		GraphAnswer answer = new GraphAnswer();
		answer.setEntity(((HttpEntityEnclosingRequest) request).getEntity());
		return answer;
	}

	public void close () {
	}

	public HttpParams getParams () {
		return null;
	}

	public ClientConnectionManager getConnectionManager () {
		return null;
	}

	private static final class GraphAnswer extends BasicHttpResponse implements CloseableHttpResponse {
		GraphAnswer () {
			super(HttpVersion.HTTP_1_1, 200, "OK");
		}

		public void close () {
		}
	}
}
