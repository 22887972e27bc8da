/*
 * Stand-in for the AS/400 host's client access class CommandCall: runs a CL command on the host
 * (see AS400) and answers with one message, a completion (type 1) or an escape (type 15).
 * It knows the eight commands the installer sends: CRTSAVF, SAV, SAVOBJ, CPYTOSTMF, CPYFRMSTMF,
 * RST, RSTOBJ and DLTF. A save file is a zip of the saved objects; SAVOBJ notes the library in
 * the zip comment, so RSTOBJ can check SAVLIB.
 */
package com.ibm.as400.access;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Carries out the eight CL commands of its switch itself, on the local folders that AS400.local
 * maps, instead of sending them to a host job. Each run leaves exactly one message, while the real
 * class returns all the messages the host sent. A save file is written as a zip, so this class can
 * restore only what it saved itself. The command text is split by simple rules for quotes and
 * parentheses, not by the host's command parser.
 */
public class CommandCall {

	private final AS400 system;
	private AS400Message[] messageList = new AS400Message[0];

	public CommandCall(AS400 system) {
		this.system = system;
	}

	/** The messages of the last run; empty before the first. */
	public AS400Message[] getMessageList() {
		return messageList;
	}

	/** Runs the command; true when it completed. */
	public boolean run(String command) {
		AS400Message answer;
		try {
			answer = execute(command);
		} catch (Failed e) {
			answer = new AS400Message(e.id, e.getMessage(), 15);
		} catch (IOException | RuntimeException e) {
			answer = new AS400Message("CPF9898", command + ": " + e, 15);
		}
		messageList = new AS400Message[] { answer };
		return answer.getType() == 1;
	}

	private AS400Message execute(String command) throws Failed, IOException {
		List<String> words = split(command);
		String verb = words.get(0).toUpperCase();
		// KEY(value) parameters; a positional one is the FILE of CRTSAVF and DLTF
		Map<String, String> p = new HashMap<>();
		for (String word : words.subList(1, words.size())) {
			int open = word.indexOf('(');
			boolean keyword = open > 0 && word.endsWith(")") && !word.startsWith("'");
			String value = keyword ? word.substring(open + 1, word.length() - 1).trim() : word;
			p.put(keyword ? word.substring(0, open).toUpperCase() : "FILE", value.indexOf('\'') < 0 ? value.toUpperCase() : value);
		}
		switch (verb) {
		case "CRTSAVF": {
			File savf = saveFile(p.get("FILE"), false);
			if (!savf.createNewFile()) throw new Failed("CPF5813", "File " + p.get("FILE") + " already exists.");
			return done("CPC9801", "Object " + p.get("FILE") + " type *FILE created.");
		}
		case "DLTF": {
			if (!saveFile(p.get("FILE"), false).delete()) throw new Failed("CPF2105", "Object " + p.get("FILE") + " type *FILE not found.");
			return done("CPC2191", "Object " + p.get("FILE") + " type *FILE deleted.");
		}
		case "CPYTOSTMF": {
			boolean replace = "*REPLACE".equals(p.get("STMFOPT"));
			copy(saveFile(unquote(p.get("FROMMBR")), true), system.local(unquote(p.get("TOSTMF"))), replace);
			return done("CPCA083", "Object copied to stream file " + unquote(p.get("TOSTMF")) + ".");
		}
		case "CPYFRMSTMF": {
			File from = existing(unquote(p.get("FROMSTMF")));
			File savf = saveFile(unquote(p.get("TOMBR")), false);
			copy(from, savf, savf.length() == 0 || "*REPLACE".equals(p.get("MBROPT")));
			return done("CPCA082", "Stream file copied to object " + unquote(p.get("TOMBR")) + ".");
		}
		case "SAV": {
			File savf = saveFile(unquote(p.get("DEV")), true);
			String subtree = p.getOrDefault("SUBTREE", "*ALL");
			int depth = subtree.equals("*ALL") ? Integer.MAX_VALUE : subtree.equals("*DIR") ? 1 : 0;
			Path top = existing(unquote(p.get("OBJ"))).toPath();
			int saved = save(savf, system.local("/").toPath(), List.of(top), depth, null);
			return done("CPC370C", saved + " objects saved.");
		}
		case "SAVOBJ": {
			File lib = library(p.get("LIB"));
			File savf = saveFile(p.get("SAVF"), true);
			List<Path> objects = new ArrayList<>();
			for (String name : lib.list()) if (selected(name, p)) objects.add(new File(lib, name).toPath());
			if (objects.isEmpty()) throw new Failed("CPF3770", "No objects saved or restored for library " + p.get("LIB") + ".");
			Collections.sort(objects);
			save(savf, lib.toPath(), objects, Integer.MAX_VALUE, p.get("LIB"));
			return done("CPC3722", objects.size() + " objects saved from library " + p.get("LIB") + ".");
		}
		case "RST": {
			List<List<String>> rules = new ArrayList<>();
			for (String element : split(p.get("OBJ")))
				rules.add(split(element.startsWith("(") ? element.substring(1, element.length() - 1) : element));
			try (ZipFile zip = new ZipFile(saveFile(unquote(p.get("DEV")), true))) {
				int restored = restore(zip, path -> {
					String name = "/" + path, to = null;
					for (List<String> rule : rules) {
						String obj = unquote(rule.get(0));
						if (!name.equals(obj) && !name.startsWith(obj.endsWith("/") ? obj : obj + "/")) continue;
						if (rule.size() > 1 && rule.get(1).equalsIgnoreCase("*OMIT")) return null;
						to = (rule.size() > 2 ? unquote(rule.get(2)) : obj) + name.substring(obj.length());
					}
					return to == null ? null : system.local(to).toPath();
				});
				if (restored == 0) throw new Failed("CPF3823", "No objects restored.");
				return done("CPC370D", restored + " objects restored.");
			}
		}
		case "RSTOBJ": {
			String savlib = p.get("SAVLIB"), rstlib = p.getOrDefault("RSTLIB", savlib);
			try (ZipFile zip = new ZipFile(saveFile(p.get("SAVF"), true))) {
				if (!savlib.equals(zip.getComment())) throw new Failed("CPF3781", "Library " + savlib + " not found on save file.");
				File lib = library(rstlib);
				int restored = restore(zip, path -> selected(path.split("/")[0], p) ? new File(lib, path).toPath() : null);
				if (restored == 0) throw new Failed("CPF3770", "No objects saved or restored for library " + savlib + ".");
				return done("CPC3703", restored + " objects restored from " + savlib + " to " + rstlib + ".");
			}
		}
		// Any other command fails here with CPD0030, even one that the real host would run.
		default:
			throw new Failed("CPD0030", "Command " + verb + " not found.");
		}
	}

	private static AS400Message done(String id, String text) {
		return new AS400Message(id, text, 1);
	}

	/** A command's escape message. */
	private static class Failed extends Exception {
		final String id;
		Failed(String id, String text) {
			super(text);
			this.id = id;
		}
	}

	private File existing(String path) throws Failed {
		File file = system.local(path);
		if (!file.exists()) throw new Failed("CPFA0A9", "Object not found. Object is " + path + ".");
		return file;
	}

	private File library(String name) throws Failed {
		File lib = system.local("/QSYS.LIB/" + name + ".LIB");
		if (name.equals("QTEMP") && lib.mkdirs()) lib.deleteOnExit();
		if (!lib.isDirectory()) throw new Failed("CPF9810", "Library " + name + " not found.");
		return lib;
	}

	/** A save file named LIB/NAME or /QSYS.LIB/LIB.LIB/NAME.FILE; its library must exist. */
	private File saveFile(String name, boolean mustExist) throws Failed {
		String[] parts = name.toUpperCase().replaceFirst("^/QSYS\\.LIB/(.+)\\.LIB/(.+)\\.FILE$", "$1/$2").split("/");
		File savf = new File(library(parts.length > 1 ? parts[0] : "QGPL"), parts[parts.length - 1] + ".FILE");
		if (mustExist && !savf.isFile()) throw new Failed("CPF9812", "File " + name + " not found.");
		return savf;
	}

	/** OBJ (*ALL, NAME or generic NAME*) and OBJTYPE (*ALL or *TYPE...) select a library object NAME.TYPE. */
	private static boolean selected(String object, Map<String, String> p) {
		int dot = object.lastIndexOf('.');
		String name = object.substring(0, Math.max(dot, 0)), type = "*" + object.substring(dot + 1);
		boolean named = false, typed = false;
		for (String o : split(p.getOrDefault("OBJ", "*ALL")))
			named |= o.equals("*ALL") || (o.endsWith("*") ? name.startsWith(o.substring(0, o.length() - 1)) : name.equals(o));
		for (String t : split(p.getOrDefault("OBJTYPE", "*ALL")))
			typed |= t.equals("*ALL") || t.equals(type);
		return named && typed;
	}

	private static void copy(File from, File to, boolean replace) throws IOException {
		Files.copy(from.toPath(), to.toPath(), replace ? new CopyOption[] { REPLACE_EXISTING } : new CopyOption[0]);
	}

	/** Writes the objects under each top, to depth, into the save file; names are relative to base. */
	private static int save(File savf, Path base, List<Path> tops, int depth, String library) throws IOException {
		int saved = 0;
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(savf))) {
			zip.setComment(library);
			for (Path top : tops) {
				try (Stream<Path> walk = Files.walk(top, depth)) {
					for (Path path : (Iterable<Path>) walk::iterator) {
						boolean dir = Files.isDirectory(path);
						String name = base.relativize(path).toString().replace(File.separatorChar, '/');
						zip.putNextEntry(new ZipEntry(dir ? name + "/" : name));
						if (!dir) Files.copy(path, zip);
						zip.closeEntry();
						saved++;
					}
				}
			}
		}
		return saved;
	}

	/** Restores each saved object to the place target gives for its name, skipping those it gives null. */
	private static int restore(ZipFile zip, Function<String, Path> target) throws IOException {
		int restored = 0;
		for (ZipEntry entry : Collections.list(zip.entries())) {
			String name = entry.getName();
			Path to = target.apply(entry.isDirectory() ? name.substring(0, name.length() - 1) : name);
			if (to == null) continue;
			if (entry.isDirectory()) {
				Files.createDirectories(to);
			} else {
				Files.createDirectories(to.getParent());
				Files.copy(zip.getInputStream(entry), to, REPLACE_EXISTING);
			}
			restored++;
		}
		return restored;
	}

	/** Splits at blanks outside quotes and parentheses. */
	private static List<String> split(String text) {
		List<String> words = new ArrayList<>();
		StringBuilder word = new StringBuilder();
		int depth = 0;
		boolean quoted = false;
		for (char c : text.trim().toCharArray()) {
			if (c == '\'') quoted = !quoted;
			else if (!quoted && c == '(') depth++;
			else if (!quoted && c == ')') depth--;
			if (!quoted && depth == 0 && Character.isWhitespace(c)) {
				if (word.length() > 0) words.add(word.toString());
				word.setLength(0);
			} else {
				word.append(c);
			}
		}
		if (word.length() > 0) words.add(word.toString());
		return words;
	}

	private static String unquote(String value) {
		return value.length() > 1 && value.startsWith("'") && value.endsWith("'") ? value.substring(1, value.length() - 1) : value;
	}
}
