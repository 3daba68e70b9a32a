#!/usr/bin/perl
# Errorcheck.pl: checks that the analyses agree with each other on the notes they cover.
# GTTMEditorView.fireErrorCheck runs it as `perl - MXML GPR MPR TS PR HM` with this script on
# standard input. It prints one summary line, then for each finding a line that describes it and
# a line with the path of the file in which it stands. Note ids are compared as strings; the
# score (first argument) is not read. Plain Perl 5, core only: the files are the program's own
# exports, so their tags are matched with patterns.
use strict;
use warnings;

my ($mxmlFile, $gprFile, $mprFile, $tsFile, $prFile, $hmFile) = @ARGV;
my @findings;

sub slurp {
    my ($file) = @_;
    open(my $fh, '<', $file) or do { print "Error check failed: cannot read $file\n"; exit 1 };
    local $/;
    my $text = <$fh>;
    close($fh);
    return $text;
}

# Calls $visit->(closing, name, attributes, empty) for each tag of the file, in order.
sub tags {
    my ($file, $visit) = @_;
    my $text = slurp($file);
    $text =~ s/<!--.*?-->//gs;
    while ($text =~ m{<(/?)([\w:.-]+)((?:[^>"]|"[^"]*")*?)\s*(/?)>}g) {
        $visit->($1, $2, $3, $4);
    }
}

# The ids of the notes that stand inside an element named $within.
sub notesWithin {
    my ($file, $within) = @_;
    my @ids;
    my $depth = 0;
    tags($file, sub {
        my ($close, $name, $attrs, $empty) = @_;
        if ($name eq $within) {
            $depth += $close ? -1 : $empty ? 0 : 1;
        } elsif ($name eq 'note' && !$close && $depth > 0 && $attrs =~ /\bid\s*=\s*"([^"]*)"/) {
            push(@ids, $1);
        }
    });
    return @ids;
}

# The ids of the head notes of a tree's leaves: the $node elements (ts or pr) that have neither
# a primary nor a secondary branch.
sub leaves {
    my ($file, $node) = @_;
    my @ids;
    my @stack;
    tags($file, sub {
        my ($close, $name, $attrs, $empty) = @_;
        if ($name eq $node) {
            if ($close) {
                my $done = pop(@stack);
                push(@ids, @{$done->{notes}}) if $done && !$done->{inner};
            } elsif (!$empty) {
                push(@stack, { notes => [], inner => 0, head => 0 });
            }
        } elsif (!@stack) {
        } elsif ($name eq 'primary' || $name eq 'secondary') {
            $stack[-1]{inner} = 1 unless $close;
        } elsif ($name eq 'head') {
            $stack[-1]{head} += $close ? -1 : $empty ? 0 : 1;
        } elsif ($name eq 'note' && !$close && $stack[-1]{head} > 0 && $attrs =~ /\bid\s*=\s*"([^"]*)"/) {
            push(@{$stack[-1]{notes}}, $1);
        }
    });
    return @ids;
}

sub lookup { my %set = map { $_ => 1 } @_; return \%set; }

# Each id of @$ids that $in lacks, once, in the order of @$ids.
sub missing {
    my ($ids, $in) = @_;
    my %seen;
    return grep { !$in->{$_} && !$seen{$_}++ } @$ids;
}

sub twice {
    my %count;
    return grep { ++$count{$_} == 2 } @_;
}

sub finding { push(@findings, [@_]); }

my @gpr = notesWithin($gprFile, 'group');
my @mpr = notesWithin($mprFile, 'metric');
my @hm = notesWithin($hmFile, 'chord-span');
my @ts = leaves($tsFile, 'ts');
my @pr = leaves($prFile, 'pr');
my ($gprSet, $tsSet, $prSet) = (lookup(@gpr), lookup(@ts), lookup(@pr));

finding("TS: grouping note $_ is no leaf of the time-span tree", $tsFile) for missing(\@gpr, $tsSet);
finding("TS: time-span leaf $_ is in no group", $tsFile) for missing(\@ts, $gprSet);
finding("TS: note $_ stands twice among the time-span leaves", $tsFile) for twice(@ts);
finding("PR: time-span leaf $_ is no leaf of the prolongational tree", $prFile) for missing(\@ts, $prSet);
finding("PR: prolongational leaf $_ is no leaf of the time-span tree", $prFile) for missing(\@pr, $tsSet);
finding("PR: note $_ stands twice among the prolongational leaves", $prFile) for twice(@pr);
finding("HM: harmony note $_ is in no group", $hmFile) for missing(\@hm, $gprSet);
finding("MPR: metrical note $_ is in no group", $mprFile) for missing(\@mpr, $gprSet);

if (@findings) {
    print scalar(@findings) . (@findings == 1 ? " inconsistency" : " inconsistencies") . " found\n";
} else {
    print "No inconsistency found\n";
}
print "$_->[0]\n$_->[1]\n" for @findings;
