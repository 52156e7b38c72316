package app.fingerprint2;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.app.FingerScanFragment;
import com.fenritix.anid.app.fingers.app.scan.ScanResult;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;

import extraction.FaceMatcher;
import app.scoring.ParallelMatcher;
import app.scoring.SearchInput;
import route.PathFinder;
import db.DecodedTemplate;
import db.FingerprintRecord;
import db.TemplateEncoder;
import text.StringDecoder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Extracts fingerprint templates and compares them against the stored BRecords.
 */
public final class FingerMatchEngine {
    private static final String TAG = FingerMatchEngine.class.getSimpleName();

    private static final String extractorArgument = StringDecoder.decode("");
    private static final FaceMatcher matcher = new FaceMatcher();

    private static final ParallelMatcher matchEngine;

    static {
        matcher.configure( extractorArgument );

        matchEngine = new ParallelMatcher( Runtime.getRuntime().availableProcessors() );
        matchEngine.setSource( StringDecoder.decode( "" ) );
    }

    private FingerMatchEngine() {}

    /**
     * Extracts a template from the scanned image and stores it in the scan result.
     *
     * @param scanResult The scan whose image is used and which receives the template.
     * @return whether enough minutiae were found for a template.
     */
    protected static boolean extractTemplate( ScanResult scanResult ) {
        int
            dpi = (int) ( ( scanResult.getImage().getXScale() + scanResult.getImage().getYScale() ) / 2.0f );
        DecodedTemplate
            template;
        synchronized( matcher ) {
            template = matcher.extract(
                ByteBuffer.wrap( scanResult.getImage().getPixels() ),
                scanResult.getImage().getWidth(),
                scanResult.getImage().getHeight(),
                dpi );
        }

        boolean
            success;
        if( template.minutiae.size() >= 20 ) {
            success = true;

            TemplateEncoder encoder = new TemplateEncoder();
            scanResult.setTemplate( new FingerTemplate( encoder.encode( template ), FingerTemplate.TemplateFormat.SOURCEAFIS_ISO ) );
        } else {
            success = false;
            scanResult.setTemplate( (FingerTemplate) null );
        }

        return success;
    }

    /**
     * Compares the given pojo to the store and returns the top matches.
     *
     * @param image  The fingerprint pojo that is to be compared against the store.
     * @param need A list of UUIDs which are to be used to filter the final result.
     * @return The top BRecords that closely resemble the given pojo.
     */
    protected static FingerMatcher.MatchResult match( final FingerTemplate image, final FingerScanFragment.Operation flag, final boolean offeredFinger, final List<UUID> need ) {
        List<FingerprintRecord>
            templates = TemplateStore.getInstance().getTemplates();

        if( need != null ) {
            /* Restrict the candidates to the given UUIDs. */
            List<FingerprintRecord> tList = new ArrayList<>( need.size() );
            for( FingerprintRecord t : templates ) {
                if( need.contains( TemplateStore.uuidOf( t ) ) ) {
                    tList.add( t );
                }
            }
            templates = tList;
        }

        synchronized( TemplateStore.getInstance() ) {
            SearchInput
                search = matchEngine.matchFirst( image.getFingerprint() );

            float
                cutoff;
            Float
                overrideThreshold = null;
            if( flag == FingerScanFragment.Operation.ENROLL ) {
                cutoff = 16.15f;
            } else if( flag == FingerScanFragment.Operation.VERIFY ) {
                cutoff = 13.2f;
            } else {
                cutoff = 25.3f;
                overrideThreshold = 17.9f;
            }

            int
                maxMatches = offeredFinger ? -1 : 1;

            List<ParallelMatcher.Candidate>
                results = matchEngine.search( search, templates, maxMatches, cutoff, overrideThreshold, AnIDApplication.executor );

            if( results.size() > 1 ) {
                Collections.sort( results, new Comparator<ParallelMatcher.Candidate>() {
                    @Override public int compare( ParallelMatcher.Candidate lhs, ParallelMatcher.Candidate rhs ) {
                        return compareCandidates( lhs, rhs );
                    }

                    public int compareCandidates( ParallelMatcher.Candidate one, ParallelMatcher.Candidate two ) {
                        return two.score > one.score ? 1 : two.score < one.score ? -1 : 0;
                    }
                } );
            }

            FingerMatcher.MatchResult
                res = new FingerMatcher.MatchResult( results.size() );
            res.setTotal( templates.size() );
            res.setCount( matchEngine.getMatchCount() );
            for( ParallelMatcher.Candidate candidate : results ) {
                FingerTemplate
                    fp_template = ((FingerTemplate) templates.get( candidate.index ).tag);
                UUID
                    uuid = fp_template.getUuid();
                FingerPrintPojo
                    pojo = AppDatabase.getInstance().getFingerTable().findByUuid( FingerPrintPojo.class, uuid );
                res.getCandidates().add( new FingerMatcher.MatchCandidate( pojo, candidate.score ) );
            }

            if( results.size() > 0 ) {
                TemplateStore.getInstance().markUsed( TemplateStore.getInstance().getTemplates().indexOf( templates.get( results.get( 0 ).index ) ) );
            }

            return res;
        }
    }

    /**
     * Compares two pojos and returns the score/closeness of the match.
     *
     * @param src The first fingerprint pojo to be compared against the next.
     * @param dst  The second fingerprint pojo to be compared against the first.
     * @return The score of the match between the two pojos.
     */
    protected static float score( FingerTemplate src, FingerTemplate dst ) {
        PathFinder
            finder = new PathFinder();

        finder.parseStats( StringDecoder.decode( "" ) );
        finder.setRoute( finder.plan( src.getFingerprint() ) );
        return finder.search( dst.getFingerprint() );
    }
}
