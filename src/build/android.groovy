// Runs at initialize, after Maven resolved the test class path. Maven puts no AAR on a class path, so
// each AAR's classes.jar and libs/*.jar are merged into one jar that stands for the artifact. Then
// Debian's aapt compiles the app's resources with every library's, generating the libraries' R
// classes and the resource apk that Robolectric loads.
import groovy.xml.XmlSlurper
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    def dir = new File(aars, "${artifact.groupId}-${artifact.artifactId}")
    def jar = new File(aars, "${artifact.groupId}-${artifact.artifactId}-${artifact.version}.jar")
    if (!jar.exists()) {
        dir.deleteDir()
        def zip = new ZipFile(artifact.file)
        zip.entries().findAll { !it.directory }.each { entry ->
            def out = new File(dir, entry.name)
            out.parentFile.mkdirs()
            out.bytes = zip.getInputStream(entry).bytes
        }
        zip.close()
        def seen = [] as Set
        new ZipOutputStream(new FileOutputStream(jar)).withCloseable { out ->
            def parts = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
            parts.findAll { it.exists() }.each { part ->
                def inner = new ZipFile(part)
                inner.entries().findAll { !it.directory && seen.add(it.name) }.each { entry ->
                    out.putNextEntry(new ZipEntry(entry.name))
                    out << inner.getInputStream(entry)
                    out.closeEntry()
                }
                inner.close()
            }
        }
        // aapt v1 reads neither <id name="x"/> nor android:lStar, which API 29's framework lacks.
        if (new File(dir, 'res').directory) new File(dir, 'res').eachFileRecurse { file ->
            if (file.name.endsWith('.xml')) {
                file.text = file.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    .replaceAll(/<attr name="android:lStar"\s*\/>/, '').replaceAll(/\s+android:lStar="[^"]*"/, '')
            }
        }
    }
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.extension = 'jar'
    handler.language = 'java'
    artifact.artifactHandler = handler
    artifact.file = jar
    def res = new File(dir, 'res')
    if (res.directory && res.list().length > 0) resDirs << res
    def symbols = new File(dir, 'R.txt')
    if (symbols.exists() && symbols.length() > 0) {
        packages << new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    }
}

// API 29's aapt has no android:dataExtractionRules (API 31): it reads a copy without it.
def base = project.basedir
def manifest = new File(target, 'aapt/AndroidManifest.xml')
manifest.parentFile.mkdirs()
manifest.text = new File(base, 'src/main/AndroidManifest.xml').text.replaceAll(/\s+android:dataExtractionRules="[^"]*"/, '')
def generated = new File(target, 'generated-sources/aapt')
generated.mkdirs()
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest.path,
               '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', new File(base, 'src/main/res').path]
resDirs.each { command += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.directory) command += ['-A', assets.path]
command += ['-J', generated.path, '-F', new File(target, 'app-res.apk').path,
            '--extra-packages', packages.unique().join(':')]
def process = command.execute()
def errors = new StringBuilder()
process.consumeProcessErrorStream(errors)
process.inputStream.text
if (process.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$errors")
// The app's own R.java in src/main/java is the one compiled.
new File(generated, 'org/dralera/R.java').delete()
project.addCompileSourceRoot(generated.path)
project.addTestCompileSourceRoot(new File(base, 'stubs').path)
project.addTestCompileSourceRoot(new File(base, 'src/start/java').path)
