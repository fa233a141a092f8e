/*
 * Replacement for the outside web services the app calls, which cannot be reached from here: the
 * Yahoo services (YQL weather.forecast, geo.places and pidgets.geoip on query.yahooapis.com, the
 * geocode on where.yahooapis.com), automation.whatismyip.com and the Picasa feeds and images on
 * picasaweb.google.com. The app's URLs stay as written: the JVM reaches this server through its
 * http and https proxy settings. Plain requests arrive with their absolute URI; https ones as a
 * CONNECT, after which this server ends the TLS itself with the certificate the build makes.
 * Every answer is computed from the request and the data under stubs/server/data: places.tsv
 * (places with their WOEID, names, coordinates, address prefix and weather) and image folders,
 * which become Picasa feeds (featured/, and users/<user>/<album>/, where a subfolder of an album
 * names the keywords of its images).
 */
package stubs;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class ReplacementServer {

	private static boolean _Started = false;

	private final File _Data;
	private final SSLContext _Tls;

	private ReplacementServer(File Data, SSLContext Tls) {
		_Data = Data;
		_Tls = Tls;
	}

	/**
	 * Starts the server once per JVM on the port of "stubs.port", with the certificate of
	 * "stubs.keystore"; a port already taken means another JVM's server answers there.
	 */
	public static synchronized void Start() throws Exception {
		if (_Started)
			return;
		_Started = true;
		System.setProperty("java.awt.headless", "true");
		KeyStore Keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
			Keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(Keys, "changeit".toCharArray());
		SSLContext Tls = SSLContext.getInstance("TLS");
		Tls.init(kmf.getKeyManagers(), null, null);
		ServerSocket Listen = new ServerSocket();
		try {
			Listen.bind(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.port")));
		} catch (BindException e) {
			Listen.close();
			return;
		}
		ReplacementServer Server = new ReplacementServer(new File(System.getProperty("stubs.data", "stubs/server/data")), Tls);
		Thread Accept = new Thread(() -> {
			while (true) {
				try {
					Socket s = Listen.accept();
					Thread t = new Thread(() -> Server.Serve(s));
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "replacement-server");
		Accept.setDaemon(true);
		Accept.start();
	}

	private void Serve(Socket s) {
		try (Socket Client = s) {
			String Client_IP = Client.getInetAddress().getHostAddress();
			InputStream in = Client.getInputStream();
			OutputStream out = Client.getOutputStream();
			String[] Request = ReadHead(in);
			String Target = Request[1];
			if (Request[0].equals("CONNECT")) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				String Host = Target.split(":")[0];
				// Ends TLS with the build's certificate instead of the real host's, so a client
				// connects only if it trusts that certificate.
				SSLSocket Tls = (SSLSocket) _Tls.getSocketFactory().createSocket(Client, Host, Client.getPort(), true);
				Tls.setUseClientMode(false);
				in = Tls.getInputStream();
				out = Tls.getOutputStream();
				Target = "https://" + Host + ReadHead(in)[1];
			}
			Reply(out, Answer(Target, Client_IP));
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the request line and headers; returns the method and the request target.
	 */
	private static String[] ReadHead(InputStream in) throws IOException {
		List<String> Lines = new ArrayList<String>();
		StringBuilder Line = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				if (Line.length() == 0)
					break;
				Lines.add(Line.toString());
				Line.setLength(0);
			} else if (c != '\r') {
				Line.append((char) c);
			}
		}
		return Lines.get(0).split(" ");
	}

	private static class Response {
		int Status;
		String Type;
		byte[] Body;

		Response(int status, String type, byte[] body) {
			Status = status;
			Type = type;
			Body = body;
		}

		Response(String type, String body) {
			this(200, type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void Reply(OutputStream out, Response r) throws IOException {
		String Head = "HTTP/1.1 " + r.Status + (r.Status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + r.Type
			+ "\r\nContent-Length: " + r.Body.length + "\r\nConnection: close\r\n\r\n";
		out.write(Head.getBytes(StandardCharsets.US_ASCII));
		out.write(r.Body);
		out.flush();
	}

	private static final Response NOT_FOUND = new Response(404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));

	private Response Answer(String Url, String Client_IP) throws Exception {
		Matcher m = Pattern.compile("^(https?)://([^/:]+)(?::\\d+)?([^?]*)\\??(.*)$").matcher(Url);
		if (!m.matches())
			return NOT_FOUND;
		String Host = m.group(2), Path = m.group(3);
		Map<String, String> Query = new HashMap<String, String>();
		for (String Pair : m.group(4).split("&")) {
			String[] kv = Pair.split("=", 2);
			if (kv.length == 2)
				Query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		if (Host.equals("query.yahooapis.com") && Path.equals("/v1/public/yql") && Query.containsKey("q"))
			return Yql(Query.get("q"));
		if (Host.equals("where.yahooapis.com") && Path.equals("/geocode"))
			return Geocode(Query.get("woeid"));
		// Replies with the connecting socket's address, which is local on this loopback-bound
		// server, where the public service reports the caller's public address.
		if (Host.equals("automation.whatismyip.com"))
			return new Response("text/plain", Client_IP);
		if (Host.equals("picasaweb.google.com"))
			return Picasa(Path, Query);
		return NOT_FOUND;
	}

	// ---- Yahoo ----

	/**
	 * One row of places.tsv.
	 */
	private static class Place {
		String WOEID, Name, Locality, Admin, Country, Postal, Lat, Long, IPPrefix, Code, Condition;
		int TempF, LowF, HighF;
	}

	private List<Place> Places() throws IOException {
		List<Place> Places = new ArrayList<Place>();
		for (String Row : Files.readAllLines(new File(_Data, "places.tsv").toPath(), StandardCharsets.UTF_8)) {
			String[] f = Row.split("\t");
			if (Row.startsWith("#") || f.length < 14)
				continue;
			Place p = new Place();
			p.WOEID = f[0];
			p.Name = f[1];
			p.Locality = f[2];
			p.Admin = f[3];
			p.Country = f[4];
			p.Postal = f[5];
			p.Lat = f[6];
			p.Long = f[7];
			p.IPPrefix = f[8];
			p.Code = f[9];
			p.Condition = f[10];
			p.TempF = Integer.parseInt(f[11]);
			p.LowF = Integer.parseInt(f[12]);
			p.HighF = Integer.parseInt(f[13]);
			Places.add(p);
		}
		return Places;
	}

	private Place ByWOEID(String WOEID) throws IOException {
		for (Place p : Places())
			if (p.WOEID.equals(WOEID))
				return p;
		return null;
	}

	private Response Yql(String q) throws IOException {
		Matcher m = Pattern.compile("from weather\\.forecast where woeid=(-?\\d+) and u=\"([fc])\"").matcher(q);
		if (m.find())
			return Xml("<query><results>" + Forecast(ByWOEID(m.group(1)), m.group(2).equals("c")) + "</results></query>");
		m = Pattern.compile("from geo\\.places where text=\"([^\"]*)\"").matcher(q);
		if (m.find())
			return Xml("<query><results>" + MatchingPlaces(m.group(1)) + "</results></query>");
		m = Pattern.compile("from pidgets\\.geoip where ip='([^']*)'").matcher(q);
		if (m.find())
			return Xml("<query><results>" + GeoIP(m.group(1)) + "</results></query>");
		return NOT_FOUND;
	}

	private static int Unit(int Fahrenheit, boolean Celsius) {
		return Celsius ? Math.round((Fahrenheit - 32) * 5f / 9f) : Fahrenheit;
	}

	private static String Forecast(Place p, boolean Celsius) {
		if (p == null)
			return "";
		String Now = new SimpleDateFormat("EEE, d MMM yyyy h:mm a z", Locale.US).format(new Date());
		// Humidity is fixed at 60, the wind chill equals the temperature and only one forecast day
		// is given, where the Yahoo feed carried measured values and several days.
		return "<channel><lastBuildDate>" + Now + "</lastBuildDate>"
			+ "<location city=\"" + Esc(p.Locality) + "\" region=\"" + Esc(p.Admin) + "\" country=\"" + p.Country + "\"/>"
			+ "<wind chill=\"" + Unit(p.TempF, Celsius) + "\"/><atmosphere humidity=\"60\"/>"
			+ "<item><condition text=\"" + Esc(p.Condition) + "\" code=\"" + p.Code + "\" temp=\"" + Unit(p.TempF, Celsius) + "\" date=\"" + Now + "\"/>"
			+ "<forecast code=\"" + p.Code + "\" text=\"" + Esc(p.Condition) + "\" low=\"" + Unit(p.LowF, Celsius) + "\" high=\"" + Unit(p.HighF, Celsius) + "\"/></item></channel>";
	}

	/**
	 * A place matches when every word of the text is a word of its name, locality, region,
	 * country or postal code.
	 */
	private String MatchingPlaces(String Text) throws IOException {
		StringBuilder Xml = new StringBuilder();
		for (Place p : Places()) {
			List<String> Words = Arrays.asList((p.Name + " " + p.Locality + " " + p.Admin + " " + p.Country + " " + p.Postal).toLowerCase().split("\\s+"));
			boolean Match = !Text.trim().isEmpty();
			for (String w : Text.trim().toLowerCase().split("\\s+"))
				Match &= Words.contains(w);
			if (Match)
				Xml.append("<place><woeid>" + p.WOEID + "</woeid><name>" + Esc(p.Name) + "</name><country>" + p.Country + "</country>"
					+ "<admin1>" + Esc(p.Admin) + "</admin1><locality1>" + Esc(p.Locality) + "</locality1>"
					+ "<centroid><latitude>" + p.Lat + "</latitude><longitude>" + p.Long + "</longitude></centroid></place>");
		}
		return Xml.toString();
	}

	private String GeoIP(String IP) throws IOException {
		// Only addresses starting with a prefix listed in places.tsv are located, with the first
		// matching row winning, where Yahoo's service drew on a geolocation database.
		for (Place p : Places())
			if (!p.IPPrefix.equals("-") && IP.startsWith(p.IPPrefix))
				return "<Result><ip>" + Esc(IP) + "</ip><latitude>" + p.Lat + "</latitude><longitude>" + p.Long + "</longitude></Result>";
		return "";
	}

	private Response Geocode(String WOEID) throws IOException {
		Place p = ByWOEID(WOEID);
		return Xml("<ResultSet>" + (p == null ? "" : "<Result><woeid>" + p.WOEID + "</woeid><line2>" + Esc(p.Name + ", " + p.Admin) + "</line2></Result>") + "</ResultSet>");
	}

	// ---- Picasa ----

	private static final String PICASA = "http://picasaweb.google.com";

	private Response Picasa(String Path, Map<String, String> Query) throws IOException {
		File Picasa = new File(_Data, "picasa");
		String[] p = Path.split("/");
		if (Path.equals("/data/feed/base/featured")) {
			int Max = Query.containsKey("max-results") ? Integer.parseInt(Query.get("max-results")) : Integer.MAX_VALUE;
			return PhotoFeed(new File(Picasa, "featured"), Max);
		}
		if (p.length == 6 && Path.startsWith("/data/feed/base/user/"))
			return AlbumFeed(p[5]);
		if (p.length == 8 && Path.startsWith("/data/feed/base/user/") && p[6].equals("albumid"))
			return PhotoFeed(new File(new File(new File(Picasa, "users"), p[5]), URLDecoder.decode(p[7], "UTF-8")), Integer.MAX_VALUE);
		if (Path.startsWith("/data/media/"))
			return Image(new File(Picasa, URLDecoder.decode(Path.substring("/data/media/".length()), "UTF-8")), Query.containsKey("thumb"));
		return NOT_FOUND;
	}

	private Response AlbumFeed(String User) throws IOException {
		File[] Albums = new File(new File(new File(_Data, "picasa"), "users"), User).listFiles(File::isDirectory);
		if (Albums == null)
			return NOT_FOUND;
		Arrays.sort(Albums);
		StringBuilder Xml = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>" + Esc(User) + "</title>");
		for (File Album : Albums)
			Xml.append("<entry><title>" + Esc(Album.getName()) + "</title><link rel=\"http://schemas.google.com/g/2005#feed\" type=\"application/atom+xml\" href=\""
				+ PICASA + "/data/feed/base/user/" + Encode(User) + "/albumid/" + Encode(Album.getName()) + "\"/></entry>");
		return Xml(Xml.append("</feed>").toString());
	}

	/**
	 * One entry per image under the folder, its keywords the subfolder it sits in (or the
	 * folder's own name), its content the image and its thumbnail the image scaled down.
	 */
	private Response PhotoFeed(File Folder, int Max) throws IOException {
		if (!Folder.isDirectory())
			return NOT_FOUND;
		List<File> Images = new ArrayList<File>();
		CollectImages(Folder, Images);
		String Root = new File(_Data, "picasa").getPath() + File.separator;
		StringBuilder Xml = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\"><title>" + Esc(Folder.getName()) + "</title>");
		for (File f : Images.subList(0, Math.min(Max, Images.size()))) {
			String Url = PICASA + "/data/media/" + Encode(f.getPath().substring(Root.length()).replace(File.separatorChar, '/')).replace("%2F", "/");
			Xml.append("<entry><title>" + Esc(f.getName()) + "</title><media:group><media:content url=\"" + Url + "\" type=\"image/png\"/>"
				+ "<media:keywords>" + Esc(f.getParentFile().getName()) + "</media:keywords><media:thumbnail url=\"" + Url + "?thumb=1\"/>"
				+ "<media:title>" + Esc(f.getName()) + "</media:title></media:group></entry>");
		}
		return Xml(Xml.append("</feed>").toString());
	}

	private static void CollectImages(File Folder, List<File> Images) {
		File[] Files = Folder.listFiles();
		Arrays.sort(Files);
		for (File f : Files) {
			if (f.isDirectory())
				CollectImages(f, Images);
			else if (f.getName().toLowerCase().endsWith(".png"))
				Images.add(f);
		}
	}

	private Response Image(File f, boolean Thumbnail) throws IOException {
		if (!f.isFile())
			return NOT_FOUND;
		if (!Thumbnail)
			return new Response(200, "image/png", Files.readAllBytes(f.toPath()));
		BufferedImage Full = ImageIO.read(f);
		// Thumbnails are a quarter of each side, never below 1×1; for example, 400×300 gives
		// 100×75. Picasa's feeds offered thumbnails at fixed sizes instead.
		int w = Math.max(1, Full.getWidth() / 4), h = Math.max(1, Full.getHeight() / 4);
		BufferedImage Small = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Small.getGraphics().drawImage(Full.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream Png = new ByteArrayOutputStream();
		ImageIO.write(Small, "png", Png);
		return new Response(200, "image/png", Png.toByteArray());
	}

	// ---- helpers ----

	private static Response Xml(String Body) {
		return new Response("text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + Body);
	}

	private static String Esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String Encode(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}
}
