/*
 * Holds all track and pattern data in memory, tracks keyed by tiid and patterns by piid, in a
 * lazily created singleton. load fills it once: from the PacketCodec cache file, or failing that
 * the deflated JSON asset, or failing that a full server fetch from revision 0. It then asks the
 * server for changes when the server revision is newer, drops tracks marked Removed and rewrites
 * the cache file whenever data came from the asset or server. revision records which server
 * revision the data matches and is sent back on the next fetch.
 */
package co.kr.tortara.model.result;

import android.content.Context;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.RequestException;
import co.kr.tortara.codec.JsonCodec;
import co.kr.tortara.codec.PacketCodec;
import co.kr.tortara.tapsonic.musiclist.GamePaths;
import co.kr.tortara.util.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.InflaterInputStream;

@SuppressWarnings("unchecked")
public final class TrackDataStore {
    /**
     * Base revision sent to the server; 0 until something is loaded.
     */
    private int revision;
    private String version;
    /**
     * Set only at the end of a load that did not throw, so a failed load is retried from the start
     * on the next call.
     */
    private boolean loaded;
    private HashMap<Integer, TrackData> tracks;
    /**
     * Patterns are stored apart from tracks; each TrackData refers to its patterns by piid.
     */
    private HashMap<Integer, PatternInfo> patterns;
    private PacketCodec serializer;
    /**
     * Decodes only the JSON asset; the cache file uses serializer.
     */
    private JsonCodec deflatedParser;
    private static TrackDataStore instance = null;

    protected TrackDataStore() {
        revision = 0;
        version = "";
        loaded = false;
        tracks = new HashMap<Integer, TrackData>();
        patterns = new HashMap<Integer, PatternInfo>();
        serializer = new PacketCodec();
        deflatedParser = new JsonCodec();
    }

    /**
     * put replaces an entry with the same id, which is how server updates overwrite older records.
     */
    private void addPattern(PatternInfo pattern) {
        patterns.put(pattern.getPatternInstanceId(), pattern);
    }

    private void addTrack(TrackData track) {
        tracks.put(track.getTiId(), track);
    }

    /**
     * Reads the asset and server record layout, where patterns are nested under "pattern": each
     * pattern is registered with this track's tiid and the track is built with the list of their
     * piids. Any failure, such as a missing "pattern" list, becomes TrackDataException; patterns
     * added before the failure stay in the map.
     */
    private void addTrackFromMap(Map<String, Object> data) throws TrackDataException {
        try {
            int tiid = ((Integer) data.get("tiid")).intValue();
            ArrayList<Integer> patterns = new ArrayList<Integer>();
            List<Map<String, Object>> patternData = (List<Map<String, Object>>) data.get("pattern");
            Iterator<Map<String, Object>> iterator = patternData.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> pattern = iterator.next();
                PatternInfo p = PatternInfo.fromMapForTrack(pattern, tiid);
                addPattern(p);
                patterns.add(p.getPatternInstanceId());
            }
            TrackData track = TrackData.create(data, patterns);
            addTrack(track);
        } catch (Exception e) {
            throw new TrackDataException();
        }
    }

    /**
     * Reads the cache file layout written by serialize, with separate top-level "patterns" and
     * "tracks" lists. The maps are cleared only after the bytes decode, so a decode failure leaves
     * the current data; a failure while reading entries leaves the maps partly filled.
     */
    private void loadFromBytes(byte[] bytes) throws TrackDataException {
        Map<String, Object> data = null;
        try {
            PacketCodec serializer = this.serializer;
            data = serializer.decode(bytes);
        } catch (PacketCodec.DecodeFailure e) {
            throw new TrackDataException();
        }
        tracks.clear();
        patterns.clear();
        try {
            revision = (int) ((Integer) data.get("revision"));
            version = (String) data.get("version");
            List<Map<String, Object>> patterns = (List<Map<String, Object>>) data.get("patterns");
            Iterator<Map<String, Object>> iterator = patterns.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> pattern = iterator.next();
                PatternInfo patternInfo = PatternInfo.fromMap(pattern);
                this.addPattern(patternInfo);
            }
            List<Map<String, Object>> tracks = (List<Map<String, Object>>) data.get("tracks");
            iterator = tracks.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> track = iterator.next();
                TrackData trackData = TrackData.fromMap(track);
                this.addTrack(trackData);
            }
        } catch (Exception e) {
            throw new TrackDataException();
        }
    }

    public static TrackDataStore getInstance() {
        if (instance == null) {
            instance = new TrackDataStore();
        }
        return instance;
    }

    public final TrackData getTrack(int tiId) throws TrackNotFoundException {
        TrackData result = tracks.get(tiId);
        if (result == null) {
            throw new TrackNotFoundException();
        } else {
            return result;
        }
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Inflates the bundled trackData.dat asset in 1000-byte chunks, decodes it as JSON and adds
     * each track with its nested patterns; only "revision" and "tracks" are read, so version is
     * left unchanged.
     */
    private void loadFromAssets(Context context) throws TrackDataException, JsonCodec.JsonException, IOException {
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        InputStream rawStream = context.getAssets().open("trackData.dat");
        InflaterInputStream inflaterStream = new InflaterInputStream(rawStream);
        byte[] tempBuffer = new byte[1000];
        int bytesRead;
        while (true) {
            bytesRead = inflaterStream.read(tempBuffer);
            // -1 marks the end of the inflated stream.
            if (bytesRead == -1) {
                break;
            }
            memStream.write(tempBuffer, 0, bytesRead);
        }

        rawStream.close();
        memStream.close();
        byte[] decompressed = memStream.toByteArray();
        Map<String, Object> data = deflatedParser.decodeMap(decompressed);
        this.revision = ((Integer) (data.get("revision"))).intValue();
        List<Map<String, Object>> tracks = (List<Map<String, Object>>) data.get("tracks");
        Iterator<Map<String, Object>> iterator = tracks.iterator();

        while (iterator.hasNext()) {
            Map<String, Object> track = iterator.next();
            addTrackFromMap(track);
        }
    }

    /**
     * Sends the given revision and merges every returned record by id; load passes 0 when nothing
     * else could be loaded and the local revision when the server's is newer. revision then takes
     * the value in the response.
     */
    private void loadFromServer(int revision) throws RequestException, TrackDataException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("revision", Integer.toString(revision));
        ApiClient client = ApiClient.getInstance();
        Map<String, Object> result = client.fetchCompressedList("tapsonic/song/zrtracks", params);
        this.revision = ((Integer) (result.get("revision"))).intValue();
        List<Map<String, Object>> trackList = (List<Map<String, Object>>) result.get("list");
        Iterator<Map<String, Object>> iterator = trackList.iterator();

        while (iterator.hasNext()) {
            Map<String, Object> trackMap = iterator.next();
            addTrackFromMap(trackMap);
        }
    }

    /**
     * Removes the patterns named by the track's piece ids, then the track; the tiid must be
     * present.
     */
    private void removeTrack(int tiid) {
        TrackData track = tracks.get(tiid);
        Iterator<Integer> iterator = track.getPieceIds().iterator();
        while (iterator.hasNext()) {
            int pieceId = iterator.next().intValue();
            patterns.remove(pieceId);
        }
        tracks.remove(tiid);
    }

    /**
     * Writes the layout loadFromBytes reads: revision, version, a list of TrackData.toMap results
     * and a list of PatternInfo.toMap results, in HashMap iteration order.
     */
    private byte[] serialize() throws PacketCodec.EncodeFailure {
        PacketCodec codec = this.serializer;
        Map<String, Object> root = new HashMap<String, Object>();
        root.put("revision", revision);
        root.put("version", version);
        ArrayList<Map<String, Object>> trackList = new ArrayList<Map<String, Object>>(tracks.size());
        Set<Integer> trackIds = tracks.keySet();
        Iterator<Integer> iterator = trackIds.iterator();
        while (iterator.hasNext()) {
            int tiId = iterator.next();
            TrackData track = tracks.get(tiId);
            trackList.add(track.toMap());
        }

        ArrayList<Map<String, Object>> patternList = new ArrayList<Map<String, Object>>(patterns.size());
        Set<Integer> patternIds = patterns.keySet();
        iterator = patternIds.iterator();
        while (iterator.hasNext()) {
            int piiId = iterator.next();
            PatternInfo pattern = patterns.get(piiId);
            patternList.add(pattern.toMap());
        }
        root.put("tracks", trackList);
        root.put("patterns", patternList);
        return codec.encode(root);
    }

    private void removeDeletedTracks() {
        // Iterates a copy of the ids because removeTrack deletes from tracks; iterating the live
        // key set while removing would throw ConcurrentModificationException.
        Set<Integer> trackIds = new HashSet<Integer>(tracks.keySet());
        Iterator<Integer> iterator = trackIds.iterator();
        while (iterator.hasNext()) {
            int tiId = iterator.next();
            TrackData track = tracks.get(tiId);
            if (track.getStatus() == TrackData.ServiceStatus.Removed) {
                removeTrack(tiId);
            }
        }
    }

    public final void load(Context context) throws RequestException, TrackDataException, PacketCodec.EncodeFailure, IOException {
        boolean needSave, loadSuccess;
        // After one successful load every later call returns without doing anything.
        if (!loaded) {
            needSave = false;
            loadSuccess = false;
            
			String cachePath = GamePaths.trackCacheFile;
			try {
				FileInputStream fileStream = null;
				try {
					File file = new File(cachePath);
					fileStream = new FileInputStream(file);
					byte[] buffer = new byte[(int) file.length()];
					// A single read call is used to fill the buffer sized to the file.
					fileStream.read(buffer);
					this.loadFromBytes(buffer);
				} finally {
					if (fileStream != null) {
						try {
							fileStream.close();
						} catch (IOException e) {
							// Closing exceptions are generally ignored in this context
						}
					}
				}
				loadSuccess = true;
			} catch (FileNotFoundException e) {
				loadSuccess = false;
			} catch (TrackDataException e) {
				FileManager.getInstance();
				FileManager.deleteFile(GamePaths.trackCacheFile);
				loadSuccess = false;
			}

            if (!loadSuccess) {
                try {
                    this.loadFromAssets(context);
                    loadSuccess = true;
                    needSave = true;
                } catch (JsonCodec.JsonException e) {
                    loadSuccess = false;
                } catch (TrackDataException e) {
                    loadSuccess = false;
                } catch (FileNotFoundException e) {
                    loadSuccess = false;
                }
            }
            if (!loadSuccess) {
                this.loadFromServer(0);
                needSave = true;
            }
            // For example, a local revision of 12 and a server revision of 15 call
            // loadFromServer(12) and mark the data for saving.
            int remoteRevision = ApiClient.getInstance().getRevision();
            if (remoteRevision > this.revision) {
                this.loadFromServer(this.revision);
                needSave = true;
            }
            if (needSave) {
                // Removed tracks are dropped only before saving, so the file never keeps them and
                // data read unchanged from the file needs no pass.
                this.removeDeletedTracks();
				cachePath = GamePaths.trackCacheFile;
				// Creates the directory before the file stream is opened.
				FileManager.makeDirectory(GamePaths.trackCacheDir);
				FileOutputStream outStream = null;
				try {
					outStream = new FileOutputStream(cachePath);
					byte[] serializedData = serialize();
					outStream.write(serializedData);
					outStream.flush();
				} finally {
					if (outStream != null) {
						try {
							outStream.close();
						} catch (Exception e) {
							// ignore
						}
					}
				}

            }
            loaded = true;
        }
    }

    public final PatternInfo getPattern(int piiId) throws TrackNotFoundException {
        PatternInfo result = patterns.get(piiId);
        if (result == null) {
            throw new TrackNotFoundException();
        } else {
            return result;
        }
    }

    /**
     * Returns the map's own key set, so it reflects any later change to the store.
     */
    public final Set<Integer> getTrackIds() {
        return tracks.keySet();
    }

    public final boolean isLoaded() {
        return loaded;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof TrackDataStore)) {
            return false;
        } else {
            TrackDataStore o = (TrackDataStore) other;
            // Compares revision, version and both maps, so the result depends on TrackData and
            // PatternInfo equality.
            return o.revision == revision && o.tracks.equals(tracks) && o.patterns.equals(patterns) && o.version.equals(version);
        }
    }
}
