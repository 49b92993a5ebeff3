/*
 * Stand-in for the product's time-tracking server, which cannot be had here. It answers the
 * clients' POST /process.php (HTTPS and HTTP) from a hand-edited data file, stores the samples it
 * receives and serves a newer desktop jar on GET.
 */
package com.calmetor.timetrack.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TimeTrackServer implements HttpHandler {

	static final String STORE_PASSWORD = "changeit";
	static final String HOSTS = "dns:data.worklog-server.example,dns:data.hours-server.example,dns:localhost";

	/** A user's password and the ids of the projects he sees (null: all). */
	static class User {
		String password;
		List<String> projects;
	}

	static class Project {
		String id;
		String name;
		boolean comments;
		Map<String, String> phases = new LinkedHashMap<String, String>();
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Project> projects = new LinkedHashMap<String, Project>();
	private final Map<String, String> settings = new LinkedHashMap<String, String>();
	private long projectListVersion;
	private String desktopVersion;
	private File desktopFile;
	private final File dir;
	private HttpsServer https;
	private HttpServer http;

	/**
	 * Reads the data file (see server-data.txt for its lines); samples, keys and the trust store
	 * go into dir.
	 */
	public TimeTrackServer(File dataFile, File dir) throws IOException {
		this.dir = dir;
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			String[] w = line.trim().split("\\s+", 4);
			if (w[0].isEmpty() || w[0].startsWith("#")) continue;
			if (w[0].equals("user")) {
				User u = new User();
				u.password = w[2];
				u.projects = w.length > 3 ? List.of(w[3].split(",")) : null;
				users.put(w[1], u);
			} else if (w[0].equals("projectListVersion")) {
				projectListVersion = Long.parseLong(w[1]);
			} else if (w[0].equals("project")) {
				Project p = new Project();
				p.id = w[1];
				p.comments = w[2].equals("comments");
				p.name = w[3];
				projects.put(p.id, p);
			} else if (w[0].equals("phase")) {
				projects.get(w[1]).phases.put(w[2], w[3]);
			} else if (w[0].equals("setting")) {
				settings.put(w[1], w[2]);
			} else if (w[0].equals("desktop")) {
				desktopVersion = w[1];
				desktopFile = new File(dataFile.getAbsoluteFile().getParentFile(), w[2]);
			}
		}
	}

	public File getSamplesFile() {
		return new File(dir, "samples.txt");
	}

	public File getTrustStore() {
		return new File(dir, "truststore.p12");
	}

	public void start(int httpsPort, int httpPort) throws Exception {
		dir.mkdirs();
		File keyStore = new File(dir, "server.p12");
		if (!keyStore.exists()) makeKeys(keyStore);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this);
		https.start();
		http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		http.createContext("/", this);
		http.start();
	}

	public int getHttpsPort() {
		return https.getAddress().getPort();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		https.stop(0);
		http.stop(0);
	}

	/** Makes the key pair with the JDK's keytool, and a trust store holding its certificate. */
	private void makeKeys(File keyStore) throws Exception {
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		File cert = new File(dir, "server.cer");
		run(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=data.worklog-server.example", "-ext", "SAN=" + HOSTS,
				"-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD);
		run(keytool, "-exportcert", "-alias", "server", "-keystore", keyStore.getPath(),
				"-storepass", STORE_PASSWORD, "-file", cert.getPath());
		getTrustStore().delete();
		run(keytool, "-importcert", "-noprompt", "-alias", "server", "-file", cert.getPath(),
				"-storetype", "PKCS12", "-keystore", getTrustStore().getPath(), "-storepass", STORE_PASSWORD);
	}

	private static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).inheritIO().start();
		if (p.waitFor() != 0) throw new IOException("Failed: " + String.join(" ", command));
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] answer;
			String type = "text/xml; charset=UTF-8";
			if (exchange.getRequestMethod().equals("POST")) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String host = exchange.getRequestHeaders().getFirst("Host");
				answer = answer(body.startsWith("data=") ? body.substring(5) : body, host).getBytes(StandardCharsets.UTF_8);
			} else if (desktopFile != null && exchange.getRequestURI().getPath().equals("/" + desktopFile.getName())) {
				answer = Files.readAllBytes(desktopFile.toPath());
				type = "application/java-archive";
			} else {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** Reads a SubmitReq and builds the response document both clients read. */
	synchronized String answer(String xml, String host) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		String name = text(doc, "userCode");
		User user = users.get(name);
		if (user == null || !user.password.equals(text(doc, "password"))) {
			System.out.println("Refused user " + name);
			return "<response><result code=\"10\" removeSamples=\"false\"/><msg>Wrong user name or password</msg>"
					+ "<inisettings></inisettings></response>";
		}
		NodeList samples = doc.getElementsByTagName("sample");
		try (PrintWriter out = new PrintWriter(new FileWriter(getSamplesFile(), StandardCharsets.UTF_8, true))) {
			for (int i = 0; i < samples.getLength(); i++) {
				Element s = (Element) samples.item(i);
				String line = "user=" + name + " projectID=" + s.getAttribute("projectID")
						+ " projectphaseID=" + s.getAttribute("projectphaseID") + " start=" + s.getAttribute("start")
						+ " stop=" + s.getAttribute("stop") + " comment=\"" + s.getAttribute("comment")
						+ "\" interrupted=" + s.getAttribute("interrupted");
				out.println(line);
				System.out.println(line);
			}
		}
		String clientVersion = text(doc, "version");
		long requestListVersion = Long.parseLong(text(doc, "projectListVersion").trim());
		StringBuilder sb = new StringBuilder("<response><result code=\"");
		sb.append(requestListVersion < projectListVersion ? 1 : 0);
		sb.append("\" removeSamples=\"").append(samples.getLength() > 0).append('"');
		if (desktopVersion != null && newer(desktopVersion, clientVersion)) {
			sb.append(" updateUrl=\"").append(escape("https://" + host + "/" + desktopFile.getName())).append('"');
		}
		sb.append("/><inisettings>");
		for (Map.Entry<String, String> e : settings.entrySet()) {
			sb.append("<inisetting var=\"").append(escape(e.getKey())).append("\" value=\"")
					.append(escape(e.getValue())).append("\"/>\n");
		}
		sb.append("</inisettings><projects projectListVersion=\"").append(projectListVersion).append("\">");
		for (Project p : projects.values()) {
			if (user.projects != null && !user.projects.contains(p.id)) continue;
			sb.append(p.comments ? "<project comments=\"true\">" : "<project>");
			sb.append("<projectID>").append(escape(p.id)).append("</projectID><projectName>")
					.append(escape(p.name)).append("</projectName>");
			if (!p.phases.isEmpty()) {
				sb.append("<projectphases>");
				for (Map.Entry<String, String> ph : p.phases.entrySet()) {
					sb.append("<projectphase><projectphaseID>").append(escape(ph.getKey()))
							.append("</projectphaseID><projectphaseName>").append(escape(ph.getValue()))
							.append("</projectphaseName></projectphase>");
				}
				sb.append("</projectphases>");
			}
			sb.append("</project>");
		}
		return sb.append("</projects></response>").toString();
	}

	private static String text(Document doc, String tag) {
		NodeList l = doc.getElementsByTagName(tag);
		return l.getLength() > 0 ? l.item(0).getTextContent() : "";
	}

	static boolean newer(String version, String than) {
		String[] a = version.split("\\.");
		String[] b = than.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
			if (x != y) return x > y;
		}
		return false;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Options: --data FILE, --dir FOLDER, --https-port N, --http-port N. */
	public static void main(String[] args) throws Exception {
		String data = "stubs/timetrack-server/server-data.txt";
		String dir = "stubs/timetrack-server/build";
		int httpsPort = 443;
		int httpPort = 80;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--data")) data = args[i + 1];
			else if (args[i].equals("--dir")) dir = args[i + 1];
			else if (args[i].equals("--https-port")) httpsPort = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--http-port")) httpPort = Integer.parseInt(args[i + 1]);
		}
		TimeTrackServer server = new TimeTrackServer(new File(data), new File(dir));
		server.start(httpsPort, httpPort);
		System.out.println("Serving HTTPS on " + server.getHttpsPort() + " and HTTP on " + server.getHttpPort()
				+ "; samples go to " + server.getSamplesFile() + "; trust store " + server.getTrustStore());
	}
}
