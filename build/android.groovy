// Runs inside Maven (gmavenplus-plugin, phase initialize, after dependency resolution).
//  1. Unpacks every resolved AAR into target/android/aar/ and swaps the artifact's file for its
//     classes.jar (plus libs/*.jar as extra artifacts), so that kotlinc, javac and surefire get them
//     on their class paths like any jar.
//  2. Copies the res/ of each AAR, patched for Debian's aapt 10 / API-29 framework-res, and the app's
//     res/ plus a public.xml generated from the checked-in R.java (pins the app ids).
//  2b. Merges the AAR manifests into the app manifest (small subset of AGP's merger: components,
//     meta-data, permissions, appComponentFactory, tools:node="remove", ${applicationId}, uses-sdk)
//     -> target/android/AndroidManifest.xml, used both by aapt and by Robolectric.
//  3. aapt package -> target/android/app.ap_ (resources.arsc + binary manifest + res files) and the
//     merged symbol table target/android/symbols/R.txt.
//  4. Writes R.java for every AAR package from the AAR's own R.txt, with the ids of the merged table,
//     into target/generated-sources/aapt (the app's own R.java is the checked-in one).
import java.security.MessageDigest
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

def props = project.properties
File basedir = project.basedir
File target = new File(project.build.directory)
File androidDir = new File(target, 'android')
String appPackage = props['android.package']
String frameworkRes = props['android.framework.res']
String aapt = props['android.aapt'] ?: 'aapt'
File manifest = new File(basedir, 'src/main/AndroidManifest.xml')
File appResSrc = new File(basedir, 'src/main/res')
File appR = new File(basedir, "src/main/java/${appPackage.replace('.', '/')}/R.java")
File genDir = new File(target, 'generated-sources/aapt')
long t0 = System.currentTimeMillis()

// ---------------------------------------------------------------- 1. AARs -> class path
def jarHandler = project.artifacts.find { it.type == 'jar' && it.artifactHandler.addedToClasspath }?.artifactHandler
if (jarHandler == null) throw new IllegalStateException('no jar dependency to borrow an ArtifactHandler from')
def libs = []
def extraArtifacts = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File aar = a.file
    File dir = new File(androidDir, "aar/${a.groupId}/${a.artifactId}-${a.baseVersion}")
    File stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.text != "${aar.path} ${aar.length()} ${aar.lastModified()}") {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(aar).withCloseable { zip ->
            zip.entries().each { e ->
                File out = new File(dir, e.name)
                if (!out.canonicalPath.startsWith(dir.canonicalPath)) return
                if (e.directory) { out.mkdirs(); return }
                out.parentFile.mkdirs()
                zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
            }
        }
        stamp.text = "${aar.path} ${aar.length()} ${aar.lastModified()}"
    }
    File classes = new File(dir, 'classes.jar')
    if (!classes.exists()) { // an AAR without code: give it an empty jar
        new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).withCloseable {
            it.putNextEntry(new java.util.zip.ZipEntry('META-INF/')); it.closeEntry()
        }
    }
    a.file = classes
    a.artifactHandler = jarHandler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { j ->
        def x = new DefaultArtifact(a.groupId, "${a.artifactId}-libs-${j.name - '.jar'}", a.version, a.scope, 'jar', null, jarHandler)
        x.file = j
        extraArtifacts << x
    }
    def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null }
    libs << [artifact: a, dir: dir, pkg: pkg]
}
if (extraArtifacts) {
    def all = new LinkedHashSet(project.artifacts)
    all.addAll(extraArtifacts)
    project.resolvedArtifacts = all
}
log.info("android: ${libs.size()} AARs on the class path (+${extraArtifacts.size()} jars from libs/)")

// ---------------------------------------------------------------- 2. resources
File resRoot = new File(androidDir, 'res')
// framework attrs known to aapt's framework-res (API 29); newer android:* attrs must be dropped
File fwAttrsFile = new File(androidDir, 'framework-attrs.txt')
if (!fwAttrsFile.exists()) {
    androidDir.mkdirs()
    def p = [aapt, 'dump', 'resources', frameworkRes].execute()
    def names = new TreeSet()
    p.inputStream.eachLine { l -> def m = l =~ /spec resource 0x0101\w+ android:attr\/(\w+)/; if (m.find()) names << m.group(1) }
    p.waitFor()
    fwAttrsFile.text = names.join('\n')
}
def fwAttrs = fwAttrsFile.readLines() as Set
def patched = [] as Set

def patchValues = { String text, String where, Set patchedLog ->
    // aapt2 shorthand <id name="x"/> -> <item type="id" name="x"/>
    text = text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/) { all, n -> patchedLog << "<id> -> <item type=\"id\">: $where"; "<item type=\"id\" name=\"$n\"/>" }
    // android:* attrs newer than API 29 in <declare-styleable> (e.g. android:lStar) and in <style> items
    text = text.replaceAll(/(?m)^\s*<attr\s+name="android:(\w+)"\s*\/>\s*\n?/) { all, n ->
        if (fwAttrs.contains(n)) return all
        patchedLog << "dropped styleable attr android:$n: $where"; ''
    }
    text = text.replaceAll(/(?s)\s*<item\s+name="android:(\w+)"\s*>.*?<\/item>/) { all, n ->
        if (fwAttrs.contains(n)) return all
        patchedLog << "dropped style item android:$n: $where"; ''
    }
    return text
}

def patchXml = { String text, String where, Set patchedLog ->
    text.replaceAll(/\s+android:(\w+)\s*=\s*"[^"]*"/) { all, n ->
        if (fwAttrs.contains(n) || n == 'id') return all
        patchedLog << "dropped attribute android:$n: $where"; ''
    }
}

def copyRes
copyRes = { File from, File to, String label ->
    to.mkdirs()
    from.eachFile { f ->
        File out = new File(to, f.name)
        if (f.directory) { copyRes(f, out, label); return }
        if (f.name.endsWith('.xml')) {
            String text = f.getText('UTF-8')
            String rel = "$label/${f.parentFile.name}/${f.name}"
            String fixed = f.parentFile.name.startsWith('values') ? patchValues(text, rel, patched) : patchXml(text, rel, patched)
            out.setText(fixed, 'UTF-8')
        } else {
            out.bytes = f.bytes
        }
    }
}

// inputs digest: skip steps 2-4 when nothing changed
def md = MessageDigest.getInstance('SHA-256')
def digestTree = { File f -> if (f.exists()) f.eachFileRecurse { x -> if (x.file) md.update("${x.path}|${x.length()}|${x.lastModified()}\n".bytes) } }
[manifest, appR, new File(basedir, 'build/android.groovy'), new File(basedir, 'pom.xml')].each { md.update("${it.path}|${it.length()}|${it.lastModified()}\n".bytes) }
digestTree(appResSrc)
libs.each { md.update("${it.dir.path}\n".bytes) }
String digest = md.digest().encodeHex().toString()
File digestFile = new File(androidDir, 'inputs.sha256')
File apk = new File(androidDir, 'app.ap_')
if (digestFile.exists() && digestFile.text == digest && apk.exists() && genDir.exists()) {
    log.info("android: resources up to date (${System.currentTimeMillis() - t0} ms)")
    return
}

resRoot.deleteDir()
def resDirs = []
// app first: highest priority among the -S overlays
File appRes = new File(resRoot, '000-app')
if (appResSrc.exists()) copyRes(appResSrc, appRes, 'app')
appRes.mkdirs()
// public.xml from the checked-in R.java: pins every app resource to its checked-in id
def pub = new StringBuilder('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
// one match per nested class: its body runs to the next "class" (AGP's R.java has a private
// constructor "private color() {}" in every nested class, so a brace-free body cannot be assumed)
String rSource = appR.text.replaceAll(/(?s)\/\*.*?\*\//, '').replaceAll(/\/\/[^\n]*/, '')
def typeBody = (rSource =~ /(?s)\bclass\s+(\w+)\s*\{(.*?)(?=\bclass\b|\z)/)
int pinned = 0
// only the ids whose resource src/main/res holds: aapt rejects a <public> for an undefined symbol
String appValues = appResSrc.exists() ? appResSrc.listFiles().findAll { it.name.startsWith('values') }
    .collectMany { d -> d.listFiles().toList() }.collect { it.text }.join('\n') : ''
def resExists = { String type, String resName ->
    if (appValues =~ /<(?:$type|item)\s+[^>]*name="${java.util.regex.Pattern.quote(resName)}"/) return true
    appResSrc.listFiles()?.any { d -> (d.name == type || d.name.startsWith("$type-")) &&
        d.listFiles().any { it.name.substring(0, it.name.indexOf('.') < 0 ? it.name.length() : it.name.indexOf('.')) == resName } }
}
typeBody.each { all, type, body ->
    (body =~ /int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)/).each { a2, name, id ->
        String resName = (type in ['style']) ? name.replace('_', '.') : name
        if (!resExists(type, resName)) return
        pub << "  <public type=\"$type\" name=\"$resName\" id=\"$id\"/>\n"
        pinned++
    }
}
pub << '</resources>\n'
if (pinned == 0) throw new IllegalStateException("android: no resource ids found in ${appR}")
log.info("android: ${pinned} app resource ids pinned from ${appR.name}")
new File(appRes, 'values').mkdirs()
new File(appRes, 'values/zz_public.xml').text = pub.toString()
resDirs << appRes
libs.eachWithIndex { l, i ->
    File r = new File(l.dir, 'res')
    if (r.directory && r.listFiles()) {
        File to = new File(resRoot, String.format('%03d-%s', i + 1, l.artifact.artifactId))
        copyRes(r, to, l.artifact.artifactId)
        resDirs << to
    }
}
patched.sort().each { log.info("android: patched $it") }

// ---------------------------------------------------------------- 2b. manifest merge
final String ANDROID = 'http://schemas.android.com/apk/res/android'
final String TOOLS = 'http://schemas.android.com/tools'
def dbf = DocumentBuilderFactory.newInstance(); dbf.namespaceAware = true
def parseXml = { File f -> dbf.newDocumentBuilder().parse(f) }
def kids = { org.w3c.dom.Node n, String tag = null ->
    (0..<n.childNodes.length).collect { n.childNodes.item(it) }.findAll { it.nodeType == org.w3c.dom.Node.ELEMENT_NODE && (tag == null || it.tagName == tag) }
}
def fq = { String name, String pkg -> name.startsWith('.') ? pkg + name : (name.contains('.') ? name : "${pkg}.${name}") }
def COMPONENTS = ['activity', 'activity-alias', 'service', 'receiver', 'provider'] as Set
def doc = parseXml(manifest)
def root = doc.documentElement
if (!root.getAttribute('package')) root.setAttribute('package', appPackage)
if (!kids(root, 'uses-sdk')) {
    def e = doc.createElement('uses-sdk')
    e.setAttributeNS(ANDROID, 'android:minSdkVersion', props['android.minSdk'])
    e.setAttributeNS(ANDROID, 'android:targetSdkVersion', props['android.targetSdk'])
    root.insertBefore(e, root.firstChild)
}
def app = kids(root, 'application')[0] ?: root.appendChild(doc.createElement('application'))
def components = [:], removed = [] as Set, removedMeta = [:].withDefault { [] as Set }
kids(app).findAll { it.tagName in COMPONENTS }.each { e ->
    String n = fq(e.getAttributeNS(ANDROID, 'name'), appPackage)
    if (e.getAttributeNS(TOOLS, 'node') == 'remove') { removed << n; app.removeChild(e); return }
    components[n] = e
    kids(e, 'meta-data').each { m ->
        if (m.getAttributeNS(TOOLS, 'node') == 'remove') { removedMeta[n] << m.getAttributeNS(ANDROID, 'name'); e.removeChild(m) }
    }
}
def topNames = { String tag -> kids(root, tag).collect { it.getAttributeNS(ANDROID, 'name') } as Set }
def mergedFrom = []
libs.each { l ->
    File lm = new File(l.dir, 'AndroidManifest.xml')
    if (!lm.exists()) return
    def ldoc = parseXml(lm)
    ['uses-permission', 'permission'].each { tag ->
        def have = topNames(tag)
        kids(ldoc.documentElement, tag).each { p -> if (!(p.getAttributeNS(ANDROID, 'name') in have)) root.insertBefore(doc.importNode(p, true), app) }
    }
    def lapp = kids(ldoc.documentElement, 'application')[0]
    if (!lapp) return
    ['appComponentFactory'].each { a ->
        if (lapp.hasAttributeNS(ANDROID, a) && !app.hasAttributeNS(ANDROID, a)) app.setAttributeNS(ANDROID, "android:$a", lapp.getAttributeNS(ANDROID, a))
    }
    kids(lapp).findAll { it.tagName in COMPONENTS }.each { c ->
        String n = fq(c.getAttributeNS(ANDROID, 'name'), l.pkg)
        if (n in removed) return
        def dest = components[n]
        if (dest == null) {
            dest = doc.importNode(c, true)
            dest.setAttributeNS(ANDROID, 'android:name', n)
            kids(dest, 'meta-data').findAll { it.getAttributeNS(ANDROID, 'name') in removedMeta[n] }.each { dest.removeChild(it) }
            app.appendChild(dest)
            components[n] = dest
            mergedFrom << "${l.artifact.artifactId}:${n.substring(n.lastIndexOf('.') + 1)}"
        } else {
            def metas = kids(dest, 'meta-data').collect { it.getAttributeNS(ANDROID, 'name') } as Set
            kids(c, 'meta-data').each { m ->
                String mn = m.getAttributeNS(ANDROID, 'name')
                if (!(mn in metas) && !(mn in removedMeta[n])) { dest.appendChild(doc.importNode(m, true)); mergedFrom << "${l.artifact.artifactId}:meta ${mn.substring(mn.lastIndexOf('.') + 1)}" }
            }
        }
    }
}
// drop tools:* attributes (aapt would keep them) and fill in ${applicationId}
def stripTools
stripTools = { org.w3c.dom.Element e ->
    (0..<e.attributes.length).collect { e.attributes.item(it) }.findAll { it.namespaceURI == TOOLS || it.nodeName == 'xmlns:tools' }.each { e.removeAttributeNode(it) }
    kids(e).each { stripTools(it) }
}
stripTools(root)
def tf = TransformerFactory.newInstance().newTransformer()
tf.setOutputProperty(OutputKeys.INDENT, 'yes')
def sw = new StringWriter()
tf.transform(new DOMSource(doc), new StreamResult(sw))
File mergedManifest = new File(androidDir, 'AndroidManifest.xml')
mergedManifest.text = sw.toString().replace('${applicationId}', appPackage)
log.info("android: merged manifest: ${mergedFrom.join(', ')}")

// ---------------------------------------------------------------- 3. aapt
File symDir = new File(androidDir, 'symbols'); symDir.deleteDir(); symDir.mkdirs()
File rTmp = new File(androidDir, 'r-app'); rTmp.deleteDir(); rTmp.mkdirs()
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', mergedManifest.path, '-I', frameworkRes,
           '--min-sdk-version', props['android.minSdk'], '--target-sdk-version', props['android.targetSdk'],
           '-F', apk.path, '-J', rTmp.path, '--output-text-symbols', symDir.path]
File assets = new File(basedir, 'src/main/assets')
if (assets.directory) cmd += ['-A', assets.path]
resDirs.each { cmd += ['-S', it.path] }
new File(androidDir, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
def proc = cmd.execute()
def out = new StringBuffer(), err = new StringBuffer()
proc.consumeProcessOutput(out, err)
int rc = proc.waitFor()
if (out) log.info(out.toString())
if (rc != 0) throw new RuntimeException("aapt failed ($rc):\n$err")
if (err) log.warn(err.toString())

// ---------------------------------------------------------------- 4. R classes of the AAR packages
def merged = [:]   // "type/name" -> id
new File(symDir, 'R.txt').eachLine { l ->
    def p = l.split(' ')
    if (p[0] == 'int' && p[1] != 'styleable') merged["${p[1]}/${p[2]}"] = p[3]
}
genDir.deleteDir(); genDir.mkdirs()
def byPkg = new LinkedHashMap()
libs.each { l ->
    File rtxt = new File(l.dir, 'R.txt')
    if (l.pkg && l.pkg != appPackage && rtxt.exists() && rtxt.length() > 0) byPkg.computeIfAbsent(l.pkg) { [] } << rtxt
}
int missing = 0
byPkg.each { pkg, files ->
    def types = new TreeMap()          // type -> (name -> value)
    def styleables = new TreeMap()     // name -> [values: ids from the AAR R.txt, children: field -> index]
    files.each { f ->
        f.eachLine { l ->
            def m = l =~ /^int\[\] styleable (\w+) \{(.*)\}\s*$/
            if (m.find()) {
                def vals = m.group(2).split(',')*.trim().findAll { it }.collect { Long.decode(it) }
                styleables.computeIfAbsent(m.group(1)) { [values: vals, children: [:]] }.values = vals
                return
            }
            def p = l.split(' ')
            if (p.length < 4) return
            if (p[1] == 'styleable') return // handled below
            String v = merged["${p[1]}/${p[2]}"]
            // old AARs list symbols of resources that no longer exist anywhere: leave them out
            if (v == null) { missing++; log.debug("android: $pkg R.${p[1]}.${p[2]} not in merged table"); return }
            types.computeIfAbsent(p[1]) { new TreeMap() }[p[2]] = v
        }
        f.eachLine { l ->
            def p = l.split(' ')
            if (p.length >= 4 && p[0] == 'int' && p[1] == 'styleable') {
                String field = p[2]
                def owner = styleables.keySet().findAll { field.startsWith(it + '_') }.max { it.length() }
                if (owner) styleables[owner].children[field] = Integer.parseInt(p[3])
            }
        }
    }
    def src = new StringBuilder("/* Generated by build/android.groovy from the AAR's R.txt and the merged table. */\npackage $pkg;\n\npublic final class R {\n    private R() {}\n")
    types.each { type, entries ->
        src << "    public static final class $type {\n"
        entries.each { n, v -> src << "        public static int $n = $v;\n" }
        src << "    }\n"
    }
    if (styleables) {
        src << "    public static final class styleable {\n"
        styleables.each { sname, s ->
            // attr id of each child: framework ids come from the AAR's R.txt, local ones from the merged table
            def childIds = [:]
            s.children.each { field, idx ->
                String attr = field.substring(sname.length() + 1)
                long orig = idx < s.values.size() ? s.values[idx] : 0
                long id
                if (attr.startsWith('android_') && orig != 0) id = orig
                else {
                    String v = merged["attr/${attr}"]
                    if (v == null) { missing++; log.warn("android: $pkg styleable $field: attr $attr not in merged table"); id = orig }
                    else id = Long.decode(v)
                }
                childIds[field] = id
            }
            def sorted = childIds.values().toList().sort()
            src << "        public static int[] $sname = { ${sorted.collect { String.format('0x%08x', it) }.join(', ')} };\n"
            childIds.each { field, id -> src << "        public static int $field = ${sorted.indexOf(id)};\n" }
        }
        src << "    }\n"
    }
    src << "}\n"
    File outFile = new File(genDir, pkg.replace('.', '/') + '/R.java')
    outFile.parentFile.mkdirs()
    outFile.text = src.toString()
}
digestFile.text = digest
log.info("android: aapt -> ${apk.name} (${apk.length()} bytes), R classes for ${byPkg.size()} packages, " +
        "${missing} stale R.txt symbols left out, ${System.currentTimeMillis() - t0} ms")
